/*
 * Requests the category list with showself and showref both set to "0". It posts 2276 with the
 * body, or 0 on a null or empty reply.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetTodayRecommedTask extends PublicAsyncTask {

    String page = null;

    public GetTodayRecommedTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // Both flags are fixed at "0", and the params passed to execute are ignored.
            hashMap.put("showself", "0");
            hashMap.put("showref", "0");
            result = HttpUtil.getHttp("/ProductServer/Product/GetCategory", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // isEmpty sends a blank reply down the failure path as well as a null one.
        if (TextUtils.isEmpty(result)) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(2276, result, 0, 0);
        }
    }

}
