/*
 * Fetches one customer by the id given as the first execute argument and forwards the raw reply to
 * the Handler.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetCustomerTask extends PublicAsyncTask {

	public GetCustomerTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String response = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("customerid", params[0]);
			response = HttpUtil.getHttp("/StoreServer/Store/GainCustomer", hm);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		// Only null counts as failure (code 0). Any returned text is sent as code 13, whether
		// empty or not and whatever its ResultCode.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(13, result, 0, 0);
		}

	}

}
