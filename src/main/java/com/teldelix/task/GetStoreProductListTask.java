/*
 * Pages through a store's product list, filtered by category and ordered by a sort and sequence
 * the caller chooses. It posts message 2291 with the body, or posts 0 and cancels itself when the
 * body is null or empty. Keywords are always sent blank, and an empty category id is sent as the
 * number 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.teldelix.util.HttpUtil;
import com.teldelix.util.SharedPreferencesUtil;

import java.util.HashMap;

/*
 * 
 * 获取店铺商品列表
 */

public class GetStoreProductListTask extends PublicAsyncTask {

    /**
     * The tag is the fully qualified class name, used for the page logging below.
     */
    private final String TAG = GetStoreProductListTask.class.getName();

    public GetStoreProductListTask(Handler mhandler, Context mcontext) {
        this.mContext = mcontext;
        this.mHandler = mhandler;

    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // The store id comes from saved preferences unless a sixth param names another store.
            // params holds page index, page size, category id, sort and sequence, all five required.
            String storeid = params.length > 5 ? params[5] : SharedPreferencesUtil.getInstance(mContext).getStringValue("storeid");

            // 开始封装参数
            hashMap.put("storeid", storeid);
            // The page index and page size are sent as strings without any check.
            hashMap.put("pageindex", params[0]);
            hashMap.put("pagesize", params[1]);

            Log.e(TAG, "=======PageIndex：" + params[0]);
            Log.e(TAG, "=======PageSize：" + params[1]);

            hashMap.put("keywords", "");

            // A null or empty category becomes the integer 0, so the server sees categoryId=0
            // rather than a blank field. Example: params[2] "" gives categoryId 0, while "12" is
            // sent as "12".
            String cateID = params[2];

            if (!TextUtils.isEmpty(cateID)) {
                hashMap.put("categoryId", cateID);
            } else {
                hashMap.put("categoryId", 0);
            }
            hashMap.put("sort", params[3]);
            hashMap.put("sequence", params[4]);

            // 请求
            return HttpUtil.getHttp("/ProductServer/Product/GetStoreProductList", hashMap);

        } catch (Exception e) {
            // Any failure, including fewer than five params, returns null, which leads to message
            // 0.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (TextUtils.isEmpty(result)) {
            sendMessage(0, null, 0, 0);
            // This marks the task cancelled only after message 0 has already gone out.
            cancel(true);
        } else {
            try {
                // The catch covers only a failure inside sendMessage itself; in that case 0 is
                // sent as a fallback and the task is cancelled.
                sendMessage(2291, result, 0, 0);
            } catch (Exception e) {
                sendMessage(0, null, 0, 0);
                cancel(true);
            }
        }
    }

}
