/*
 * Posts a wish with a title and content to the wishing wall in the background. It then sends a
 * success or failure code to the supplied handler on the main thread.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class AddWishTask extends AsyncTask<String, Void, String> {
	Context context = null;
	/**
	 * Must be non-null, because onPostExecute obtains its message from this handler.
	 */
	Handler handler = null;

	public AddWishTask(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("title", param[0]);
			hm.put("content", param[1]);
			result = HttpUtil.getHttp("/WishingWallServer/Wish/AddWishing", hm);
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = handler.obtainMessage();
		// Null gives 148 and anything else gives 147, even an empty or error reply. The result is
		// attached in both cases.
		if (null == result) {
			msg.what = 148;
		} else {
			msg.what = 147;
		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		handler.sendMessageDelayed(msg, 0);
	}
}
