package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 修改密码: arguments oldPassword, newPassword.
 */
public class ChangePwdTask extends PublicAsyncTask {

	public ChangePwdTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String jsonStr = null;
		try {
			HashMap<String, Object> uploadMap = new HashMap<String, Object>();
			uploadMap.put("oldPassword", arg0[0]);
			uploadMap.put("newPassword", arg0[1]);
			jsonStr = HttpUtil.getHttp("/StoreServer/StoreSet/ChangePassword", uploadMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null reply sends 0; any body goes on as 43, its ResultCode read by the screen.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(43, result, 0, 0);
		}
	}
}
