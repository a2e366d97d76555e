package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 更换手机号: the new phone number and the SMS code sent to it (smstype 3).
 */
public class ChangePhoneNumTask extends PublicAsyncTask {

	public ChangePhoneNumTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("phoneNumber", params[0]);
			hm.put("RndCode", params[1]);
			result = HttpUtil.getHttp("/StoreServer/StoreSet/ChangePhoneNumber", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Only null (no answer) is 0; any body goes out as 97 for the screen to read ResultCode.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(97, result, 0, 0);
		}
	}
}
