/*
 * Lists all bound bank cards from the finance service with no parameters. Non-empty responses go
 * out as code 400, and the receiver has to read ResultCode itself. Null or "" sends 0.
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
 * 获取所有绑定信息异步任务
 */
public class GainBindBankListTask extends PublicAsyncTask {
	private static final String TAG = "GainBindBankListTask";

	public GainBindBankListTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The path is put after Contents.URL_FINANCE. A thrown exception is logged under TAG
			// and leaves result null.
			result = HttpUtil.getHttp(Contents.URL_FINANCE + "/FinanceServer/Verify/GainBindBankList", map);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Logs the response length at debug level before any checks.
		Log.d(TAG, "result length = " + (result == null ? 0 : result.length()));
		// TextUtils.isEmpty treats null and "" alike, so both send code 0 with no payload.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			return;
		}
		try {
			sendMessage(400, result, 0, 0);
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
