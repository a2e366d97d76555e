/*
 * Checks bank card binding details against the finance server's ValidBindBank endpoint. Any
 * non-empty reply is forwarded unparsed as code 403.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 校验绑定银行卡相关信息
 * 
 */
public class ValidBindBankTask extends PublicAsyncTask {

	private static final String TAG = "ValidBindBankTask";

	public ValidBindBankTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// params[0] is sent as id and params[1] as validMoney, both as given. Fewer than two
			// arguments throw into the catch.
			hm.put("id", params[0]);
			hm.put("validMoney", params[1]);
			// The full URL starts with Contents.URL_FINANCE rather than a bare path.
			result = HttpUtil.getHttp(Contents.URL_FINANCE
					+ "/FinanceServer/Verify/ValidBindBank", hm);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null or empty sends 0 and returns early. Any other body, including an error reply, sends
		// 403.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			return;
		}
		try {
			sendMessage(403, result, 0, 0);
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
