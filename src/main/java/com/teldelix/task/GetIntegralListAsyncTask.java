/*
 * Requests the integral list with no parameters and builds the Handler message itself instead of
 * calling sendMessage. The two codes differ only on null: 60 carries any reply text, and 61
 * arrives with a null obj.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetIntegralListAsyncTask extends PublicAsyncTask {

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            运行此任务的Context
	 * @param handler
	 *            收到异步任务返回信息后将消息发送到此句柄
	 */
	public GetIntegralListAsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String response = null;

		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			response = HttpUtil.getHttp(
					"/ProductServer/Integral/GainIntegralList", hm);

		} catch (Exception e) {

		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// mHandler must be set by the constructor, because obtainMessage is called on it
		// unconditionally here.
		Message msg = mHandler.obtainMessage();
		if (result == null) {
			msg.what = 61;
		} else {
			msg.what = 60;
		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;

		// A zero delay queues the message at once, the same as a plain sendMessage on the Handler.
		mHandler.sendMessageDelayed(msg, 0);
	}
}
