/*
 * Sets the store background image by id off the UI thread through the SetStoreBackImg endpoint,
 * then forwards the raw reply to the Handler as code 2304, or code 0 for a null or empty reply.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class SetStoreBackImgTask extends PublicAsyncTask {

    /**
     * 设置背景图
     *
     * @param mContext
     * @param mHandler
     */
    public SetStoreBackImgTask(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    @Override
    protected String doInBackground(String... arg0) {
        String jsonStr = null;
        try {
            HashMap<String, Object> upLoadMap = new HashMap<String, Object>();
            // A null id sends an empty parameter map with no Id entry. An empty argument array
            // throws, is caught, and ends as code 0.
            if (arg0[0] != null) {
                upLoadMap.put("Id", arg0[0]);
            }
            jsonStr = HttpUtil.getHttp(
                    "/StoreServer/StoreBackgroundSet/SetStoreBackImg",
                    upLoadMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (TextUtils.isEmpty(result)) {
                sendMessage(0, null, 0, 0);
            } else {
                sendMessage(2304, result, 0, 0);
            }
        } catch (Exception e) {
            sendMessage(0, null, 0, 0);
        }
    }
}
