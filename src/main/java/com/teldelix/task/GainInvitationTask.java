/*
 * Calls the same invitation-product endpoint with no parameters but does not inspect the JSON. Any
 * non-empty response, whatever its ResultCode, is sent as 2299 with the raw text, and a null or
 * empty one sends 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取邀请商品
 * 
 */
public class GainInvitationTask extends PublicAsyncTask {

	public GainInvitationTask(Context context, Handler handler) {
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
		// TextUtils.isEmpty covers both null and the empty string.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			cancel(true);
		} else {
			sendMessage(2299, result, 0,
					0);
		}

	}
}
