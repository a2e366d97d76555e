/*
 * Adds a product SKU with a quantity to a store's shopping cart. It then maps the reply's
 * ResultCode to a success or failure message code.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加到购物车
 *
 */
public class AddToShopCartAsyncTask extends PublicAsyncTask {

    public AddToShopCartAsyncTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    protected String doInBackground(String... strings) {

        String result = null;
        try {
            HashMap<String, Object> hm = new HashMap<String, Object>();
            // Needs five arguments, in this order: product id, SKU id, store id, the
            // isReturnDataList flag and the quantity, sent as Num. All values are sent as strings.
            hm.put("productId", strings[0]);
            hm.put("skuid", strings[1]);
            hm.put("storeId", strings[2]);
            hm.put("isReturnDataList", strings[3]);
            hm.put("Num", strings[4]);
            result = HttpUtil.getHttp("/ProductServer/ShopCart/AddToShopCart", hm);
        } catch (Exception e1) {
            e1.printStackTrace();

        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {

        // Only null is checked here. An empty string reaches the JSON parser, which throws, and
        // the catch below reports it as 0.
        if (result == null) {
            sendMessage(0, null, 0, 0);
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            String resultCode = json.getString("ResultCode");
            // "1000" gives 206 and any other code gives 207. Both carry the raw JSON for the
            // receiver to inspect.
            if (resultCode.equals("1000")) {
                sendMessage(206, result, 0, 0);
            } else {
                sendMessage(207, result, 0, 0);
            }

        } catch (Exception e) {
            sendMessage(0, null, 0, 0);
            return;
        }
    }
}
