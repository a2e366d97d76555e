/*
 * Asks SendSmsCode to send a verification code to a phone number. The reply is forwarded as code
 * 5.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取短信验证码
 * 
 */
public class VerifyPhoneNumberTask extends PublicAsyncTask {

	public VerifyPhoneNumberTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Argument order is SMS type, then phone number.
			hm.put("smstype", params[0]);
			hm.put("phonenumber", params[1]);
			result = HttpUtil.getHttp("/SmsServer/SMS/SendSmsCode", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Nothing is parsed, so only null sends 0. An empty string or an error body still sends 5.
		if(result == null){//网络异常
			sendMessage(0, null, 0, 0);
		}else{
			sendMessage(5, result, 0, 0);
		}
	}
}
