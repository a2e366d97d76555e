/*
 * Sends a Zan request for a product id and forwards the raw reply without inspecting it.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class AddPraiseTask extends PublicAsyncTask {

	public AddPraiseTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... strings) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("id", strings[0]);
			result = HttpUtil.getHttp("/ProductServer/ProductHandle/Zan", hm);
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Only null counts as failure and gives code 0. Any returned string, even an empty one or
		// a server error, is sent as 213 for the receiver to parse.
		if (result == null) {
			sendMessage(0, null, 0, 0);
			return;
		} else {
			sendMessage(213, result, 0, 0);
			return;
		}
	}
}
