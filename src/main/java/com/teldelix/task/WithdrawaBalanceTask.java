package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * Asks to withdraw the amount in params[0] from the available balance. The reply goes to the
 * handler as 2296, a failed request as 0.
 */
public class WithdrawaBalanceTask extends PublicAsyncTask {

	public WithdrawaBalanceTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("amount", params[0]);
			result = HttpUtil.getHttp(Contents.URL_FINANCE + "/FinanceServer/Finance/WithdrawaBalance", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(2296, result, 0, 0);
		}
	}
}
