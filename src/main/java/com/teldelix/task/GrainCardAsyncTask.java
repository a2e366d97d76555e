/*
 * Requests shopping card data with an empty query. It posts 225 with the body, or 0 when the body
 * is null or empty.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GrainCardAsyncTask extends PublicAsyncTask {


    public GrainCardAsyncTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();

            result = HttpUtil.getHttp("/ShoppingCardServer/ShoppingCard/GrainShopCard", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            // Checking for a length below 1 makes "" count as failure as well as null.
            if (result == null || result.length() < 1)
                sendMessage(0, null, 0, 0);
            else {
                sendMessage(225, result, 0, 0);
            }
        } catch (Exception e) {
            // If posting the success message throws, message 0 is tried as a fallback so that the
            // handler still gets a reply.
            sendMessage(0, null, 0, 0);
        }

    }

}
