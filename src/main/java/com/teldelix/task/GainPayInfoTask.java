/*
 * Looks up payment details for an order number and a payment value, then branches on the JSON
 * ResultCode. "1000" sends 208, any other code sends 209, and empty, null or malformed text sends
 * 0. execute must be given the order number first and the payment value second.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 根据订单号获取支付信息
 * 
 */
public class GainPayInfoTask extends PublicAsyncTask {

	public GainPayInfoTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("orderNo", arg0[0]);
			paramMap.put("payment", arg0[1]);
			result = HttpUtil.getHttp("/PayServer/Pay/GainPayInfo", paramMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// A body that is not JSON or lacks ResultCode throws JSONException, which the
				// catch below turns into code 0.
				if (jsonObject.getString("ResultCode").equals("1000")) {
					sendMessage(208, result, 0, 0);
				} else {
					sendMessage(209, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
