/*
 * Fetches store data with an empty query. It posts 15 with the body, or posts 1015 with no payload
 * and cancels itself when the body is null or empty.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetStoreTask extends PublicAsyncTask {

    public GetStoreTask(Handler mhandler, Context mcontext) {
        this.mContext = mcontext;
        this.mHandler = mhandler;

    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();

            // No params are read, so the same request goes out on every run.
            result = HttpUtil.getHttp("/StoreServer/Store/GainStore", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (TextUtils.isEmpty(result)) {
            sendMessage(1015, null, 0, 0);
            // This marks the task cancelled once the failure message has been posted.
            cancel(true);
        } else {
            sendMessage(15, result, 0, 0);
        }
    }

}
