/*
 * Fetches the store master's profile from the V4 endpoint with no parameters. Request exceptions
 * are swallowed, and the raw reply is forwarded to the Handler.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetMyProfileTask extends PublicAsyncTask {

	/**
	 * 构造方法
	 * 
	 * @param ctx
	 * @param handler
	 *            收到异步任务返回信息后将消息发送到此句柄
	 */
	public GetMyProfileTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String response = null;
		try {

			HashMap<String, Object> hm = new HashMap<String, Object>();
			response = HttpUtil.getHttp(
					"/StoreServer/StoreMasterInfo/GainMyProfileV4", hm);
		} catch (Exception e) {

		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Only null means failure (code 0). Any text, including an error body, is sent as code 95,
		// the same code GetMyProfileV4Task uses.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(95, result, 0, 0);
		}
	}
}
