/*
 * Fetches one bound bank card by id from the finance service, whose base address
 * Contents.URL_FINANCE is put in front of the path. Any non-empty response goes to the handler as
 * code 401 without a ResultCode check, while null or "" sends 0.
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
 * 获取单个银行卡异步任务
 */
public class GainBindBankByIdTask extends PublicAsyncTask {
	private static final String TAG = "GainBindBankByIdTask";

	public GainBindBankByIdTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The card id is the first execute argument. With no argument, the exception is logged
			// and result stays null.
			map.put("id", param[0]);
			result = HttpUtil.getHttp(Contents.URL_FINANCE + "/FinanceServer/Verify/GainBindBankById", map);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			return;
		}
		try {
			sendMessage(401, result, 0, 0);
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
