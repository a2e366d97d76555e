/*
 * Calls the GainTodayIntegral endpoint with an empty parameter map, off the UI thread, and
 * forwards the raw reply to the caller's Handler.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetCheckinsAsyncTask extends PublicAsyncTask {

	public GetCheckinsAsyncTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String response = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			response = HttpUtil.getHttp("/StoreServer/Store/GainTodayIntegral", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		// The reply is not parsed here. Any non-empty text, even an error body, goes out as code
		// 2273, and null or empty text as code 0.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(2273, result, 0, 0);
		}
	}
}
