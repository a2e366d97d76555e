/*
 * Registers a new store account from phone number, SMS code, new password, repeated password and
 * invitation code, taken in that param order. The reply is not checked here: non-empty text is
 * posted as 216 for the caller to parse, and an empty or null result as 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class RegisterStoreTask extends PublicAsyncTask {

	public RegisterStoreTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// The two passwords are not compared on the client; both are sent to the server as
			// given.
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("phonenumber", params[0]);
			hm.put("smscode", params[1]);
			hm.put("newPassword", params[2]);
			hm.put("repeatNewPassword", params[3]);
			hm.put("invitationcode", params[4]);

			result = HttpUtil.getHttp("/StoreServer/Store/RegisterStore", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * result 服务器返回json格式
	 */
	@Override
	protected void onPostExecute(String result) {
		// 根据返回结果发送消息
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(216, result, 0, 0);
		}
	}
}
