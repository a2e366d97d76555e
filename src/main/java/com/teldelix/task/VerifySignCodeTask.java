/*
 * Sends a verification code and phone number to VerifySignCode and forwards the reply as code 7.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 验证验证码
 * 
 */
public class VerifySignCodeTask extends PublicAsyncTask {

	public VerifySignCodeTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Argument order is code, then phone number, the reverse of the SMS-sending task.
			hm.put("signcode", params[0]);
			hm.put("phonenumber", params[1]);
			// The phone number is read back from the map only to log it under "devlog"; the
			// request does not use this copy.
			String phoneNumber = (String) hm.get("phonenumber");
			Log.i("devlog", "str1:" + phoneNumber);
			result = HttpUtil.getHttp("/SmsServer/SMS/VerifySignCode", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Only null sends 0; any other body is forwarded unparsed as 7.
		if(result == null){//网络异常
			sendMessage(0, null, 0, 0);
		}else{
			sendMessage(7, result, 0, 0);
		}
	}
}
