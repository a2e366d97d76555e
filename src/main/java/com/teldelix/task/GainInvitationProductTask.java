/*
 * Requests the invitation-product list with an empty parameter map off the UI thread, then
 * classifies the response in onPostExecute. A "ResultCode" of "1000" sends 2297 with the raw text,
 * any other code sends 2298, and null, empty or unparsable text sends 0 with no payload.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取自己的邀请所有的商品
 * 
 */
public class GainInvitationProductTask extends PublicAsyncTask {

	public GainInvitationProductTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			result = HttpUtil.getHttp(
					"/ProductServer/Product/GainInvitationProduct", paramMap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// An empty body is treated like null rather than being handed to the JSON parser.
		if (result == null || result.length() < 1) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("ResultCode").equals("1000")) {
					sendMessage(2297, result, 0,
							0);
				} else {
					sendMessage(2298, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
