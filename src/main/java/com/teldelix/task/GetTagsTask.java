/*
 * Fetches the tags of the category named in params[0]. It posts 2286 with the body, or 0 when the
 * body is null or empty.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetTagsTask extends PublicAsyncTask {


    public GetTagsTask(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // A missing params[0] throws inside the try, which leaves result null, so the task
            // reports 0.
            hashMap.put("categoryid", params[0]);

            result = HttpUtil.getHttp("/ProductServer/Product/GetTags", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // isEmpty counts both a null reply and a "" reply as failure.
        if (TextUtils.isEmpty(result)) {
            sendMessage(0, null, 0, 0);
        } else {
            sendMessage(2286, result, 0, 0);
        }
    }
}
