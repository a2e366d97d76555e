/*
 * Requests today's integral figure with an empty query. It posts 2273 with the body, or 0 when the
 * body is null or empty.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetTodayIntegralTask extends PublicAsyncTask {

    public GetTodayIntegralTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // The task takes no params, so the same request goes out on every run.
            result = HttpUtil.getHttp("/StoreServer/Store/GainTodayIntegral", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Both a null reply and an empty reply count as failure.
        if (TextUtils.isEmpty(result)) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(2273, result, 0, 0);
        }
    }
}
