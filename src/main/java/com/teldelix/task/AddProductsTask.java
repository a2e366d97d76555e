/*
 * Adds a batch of products by id in a single request. It reports the outcome according to the
 * reply's ResultCode.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class AddProductsTask extends PublicAsyncTask {

	public AddProductsTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// params[0] holds all the product ids as one string, sent as productIds.
			hm.put("productIds", params[0]);
			result = HttpUtil.getHttp("/ProductServer/Product/AddProducts", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null or empty reply gives code 0 with no payload.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			cancel(true);
			return;
		}

		try {
			JSONObject json = new JSONObject(result);
			String resultCode = json.getString("ResultCode");
			// "1000" gives 124 and any other code gives 125, both with the raw JSON. A parse error
			// or missing ResultCode gives 0.
			if (resultCode.equals("1000")) {
				sendMessage(124, result, 0, 0);
			} else {
				sendMessage(125, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
			return;
		}
	}
}
