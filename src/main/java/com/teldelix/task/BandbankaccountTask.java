/*
 * Binds a bank account from six caller-supplied fields. It forwards the raw reply through
 * sendMessage.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 绑定银行账户
 *
 */
public class BandbankaccountTask extends PublicAsyncTask {

    public BandbankaccountTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            // Needs six arguments, in this order: real name, account number, bank name, province,
            // city, area.
            hm.put("realname", strings[0]);
            hm.put("bankaccount", strings[1]);
            hm.put("bankname", strings[2]);
            hm.put("province", strings[3]);
            hm.put("city", strings[4]);
            hm.put("area", strings[5]);
            result = HttpUtil.getHttp("/StoreServer/Store/Bandbankaccount", hm);
        } catch (Exception e1) {
            e1.printStackTrace();

        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Null gives 0. Any other string, including an empty one or a server error, is sent as 292
        // for the receiver to parse.
        if (result == null) {
            sendMessage(0, null, 0, 0);
            return;
        }
        sendMessage(292, result, 0, 0);
    }
}
