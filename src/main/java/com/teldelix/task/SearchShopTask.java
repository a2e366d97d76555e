/*
 * Requests a product list off the UI thread from the GetStoreProductList endpoint, using four
 * arguments for keywords, page index, page size and sequence. The raw reply goes to the Handler as
 * code 2278, or code 0 for a null or empty reply.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class SearchShopTask extends PublicAsyncTask {

    public SearchShopTask(Context mContext, Handler mHandler) {
        this.mContext = mContext;
        this.mHandler = mHandler;
    }

    @Override
    protected String doInBackground(String... arg0) {
        String jsonStr = null;
        try {
            HashMap<String, Object> uploadMap = new HashMap<String, Object>();
            // sort is always the fixed string "2" and does not depend on the arguments, so callers
            // cannot change it through execute.
            uploadMap.put("sort", "2");
            uploadMap.put("keywords", arg0[0]);
            uploadMap.put("pageindex", arg0[1]);
            uploadMap.put("pagesize", arg0[2]);
            uploadMap.put("sequence", arg0[3]);
            jsonStr = HttpUtil.getHttp(
                    "/ProductServer/Product/GetStoreProductList", uploadMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    @Override
    protected void onPostExecute(String result) {
        if (TextUtils.isEmpty(result)) {
            sendMessage(0, null, 0, 0);
        } else {
            try {
                sendMessage(2278,
                        result, 0, 0);
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
            }
        }
    }
}
