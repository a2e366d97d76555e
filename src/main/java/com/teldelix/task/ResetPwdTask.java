/*
 * Posts a reset code, a new password and a phone number to the ResetPassword endpoint off the UI
 * thread, then hands the raw reply to the Handler as code 42, or 0 if nothing came back.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class ResetPwdTask extends PublicAsyncTask {

	public ResetPwdTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String jsonStr = null;
		try {
			HashMap<String, Object> uploadMap = new HashMap<String, Object>();
			uploadMap.put("RndCode", arg0[0]);
			uploadMap.put("newPassword", arg0[1]);
			uploadMap.put("phoneNumber", arg0[2]);
			jsonStr = HttpUtil.getHttp("/StoreServer/StoreSet/ResetPassword",
					uploadMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		// The body is not parsed, so any non-null reply, including an empty string, goes out as
		// code 42.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(42, result, 0, 0);
		}
	}
}
