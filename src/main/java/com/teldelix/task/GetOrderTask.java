/*
 * Fetches one order by the order number given as the first execute argument and forwards the raw
 * reply to the Handler.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetOrderTask extends PublicAsyncTask {

	public GetOrderTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String response = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("orderNo", params[0]);
			response = HttpUtil.getHttp("/OrderServer/Order/GainOrder", hm);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		// Only null counts as failure (code 0); an empty or error reply still goes out as code 26.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(26, result, 0, 0);
		}

	}

}
