/*
 * Fetches the finance home data for one borrow entry from the finance service. The first execute
 * argument is sent as "borrowId", and any non-empty response goes to the handler as code 301
 * without a check. Null or "" sends 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取金融首页异步任务
 */
public class GainFinanceIndexTask extends PublicAsyncTask {
	public GainFinanceIndexTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Uses Contents.URL_FINANCE as the base and sends the product to buy; failures return null.
			map.put("borrowId", param[0]);
			// With no execute argument the exception leaves result null, so onPostExecute sends
			// code 0.
			result = HttpUtil.getHttp(Contents.URL_FINANCE + "/FinanceServer/Finance/GainFinanceIndex", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(301, result, 0, 0);
		}
	}
}
