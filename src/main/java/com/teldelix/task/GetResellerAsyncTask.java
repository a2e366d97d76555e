/*
 * Fetches reseller data with an empty query and posts the response as message 2275. A null or
 * empty response posts message 0 instead.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetResellerAsyncTask extends PublicAsyncTask {

    public GetResellerAsyncTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            // The task reads none of the params; the request always carries an empty map.
            HashMap<String, Object> hashMap = new HashMap<String, Object>();

            result = HttpUtil.getHttp("/StoreServer/Store/GetResellerNew",
                    hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // TextUtils.isEmpty treats both null and "" as failure, so a blank body is never
        // forwarded.
        if (TextUtils.isEmpty(result)) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(2275, result, 0, 0);
        }
    }

}
