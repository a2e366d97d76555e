/*
 * Fetches one product by id from the product server and hands the raw response to the handler as
 * message 122, or message 0 when the request yields no string. The share id, product origin and
 * from id are sent only when they are non-empty.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetProductByIdTask extends PublicAsyncTask {

    public GetProductByIdTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // The id in params[0] is sent as given, even when it is null or empty. Fewer than four
            // params throws inside the try, which leaves result null, so the task reports message
            // 0.
            hashMap.put("id", params[0]);
            if(!TextUtils.isEmpty(params[1]))
                hashMap.put("shareid", params[1]);
            if(!TextUtils.isEmpty(params[2]))
                hashMap.put("productfrom", params[2]);
            if(!TextUtils.isEmpty(params[3]))
                hashMap.put("fromid", params[3]);

            result = HttpUtil.getHttp("/ProductServer/Product/GetProductById", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {

        if (result == null) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(122, result, 0, 0);
        }
    }

}
