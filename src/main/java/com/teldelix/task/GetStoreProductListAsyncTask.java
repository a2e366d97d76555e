/*
 * Requests one page of a store's products that match a keyword, with the sequence and sort values
 * fixed. The result goes out as message 78, or 0 when there is no response, and the body is passed
 * as obj even when it is null.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetStoreProductListAsyncTask extends PublicAsyncTask {

    public GetStoreProductListAsyncTask(Context mcontext, Handler mhandler) {
        this.mContext = mcontext;
        this.mHandler = mhandler;

    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // Params are expected in the order storeid, pageindex, pagesize, keywords. All four
            // are required and are sent as given.
            hashMap.put("storeid", params[0]);
            hashMap.put("pageindex", params[1]);
            hashMap.put("pagesize", params[2]);
            hashMap.put("keywords", params[3]);
            hashMap.put("sequence ", "0");
            // Sort is fixed at "2" whatever the caller wants.
            hashMap.put("sort", "2");
            result = HttpUtil.getHttp("/ProductServer/Product/GetStoreProductList", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        int msgwhat;
        if (result == null) {
            msgwhat = 0;
        } else {
            msgwhat = 78;
        }
        // On failure obj is null, because result is null on that path.
        sendMessage(msgwhat, result, 0, 0);
    }

}
