package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 全部下架: takes the products of params[0] ("id1,id2,…") off my shop's shelf.
 */
public class DeleteProductAllTask extends PublicAsyncTask {

    /**
     * Takes the handler before the context.
     */
    public DeleteProductAllTask(Handler mhandler, Context mcontext) {
        this.mContext = mcontext;
        this.mHandler = mhandler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("productIds", params[0]);
            result = HttpUtil.getHttp("/ProductServer/Product/DeleteProductAll", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Null or empty responses send 0 with no body; any other response sends 2290.
        if (TextUtils.isEmpty(result)) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(2290, result, 0, 0);
        }
    }
}
