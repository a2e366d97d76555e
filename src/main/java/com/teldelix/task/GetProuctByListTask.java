/*
 * Lists the products for a category, brand and sort order, one page at a time, and passes the raw
 * response to the handler as message 139, or message 0 when nothing came back.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetProuctByListTask extends PublicAsyncTask {

    public GetProuctByListTask(Context context,Handler handler) {
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // The first four params are required and are sent in order even when they are null.
            hashMap.put("categoryId", params[0]);
            hashMap.put("brandid", params[1]);
            hashMap.put("sortid", params[2]);
            hashMap.put("pageIndex", params[3]);
            // The sequence field is sent only when exactly five params are given and the fifth is
            // non-null. With six params it is left out.
            if(params.length == 5  && params[4] != null)
                hashMap.put("sequence", params[4]);
            result = HttpUtil.getHttp("/ProductServer/Product/GetProductByList", hashMap);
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
            sendMessage(139, result, 0, 0);
        }
    }

}
