/*
 * Posts integral_use, intetral_gain and orderNo to the SetUserIntegral endpoint off the UI thread,
 * then forwards the raw reply to the Handler as code 2283, or 0 when it is null or empty. It
 * extends AsyncTask directly, so it defines its own handler fields and sendMessage.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class SetUserIntegralTask extends AsyncTask<Object, Void, String> {

	public Context mContext;
	public Handler mHandler;

	public SetUserIntegralTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(Object... arg0) {
		String jsonStr = null;
		try {
			HashMap<String, Object> uploadMap = new HashMap<String, Object>();
			uploadMap.put("integral_use", arg0[0]);
			uploadMap.put("intetral_gain", arg0[1]);
			uploadMap.put("orderNo", arg0[2]);
			jsonStr = HttpUtil.getHttp("/StoreServer/Store/SetUserIntegral",
					uploadMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(2283, result, 0, 0);
		}
	}

	protected void sendMessage(int command, Object object, int time, int delay) {
		// Builds a Message with what=command, arg1=time, arg2=delay and obj=object, then posts it
		// after delay milliseconds; every call in this class passes 0.
		Message msg = mHandler.obtainMessage(command, time,
				delay, object);
		mHandler.sendMessageDelayed(msg, delay);
	}
}
