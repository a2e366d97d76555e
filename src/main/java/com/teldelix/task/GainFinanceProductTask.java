/*
 * Fetches the finance product data from the finance service with no parameters. Any non-empty
 * response goes on as code 298 without being inspected, and null or "" sends 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GainFinanceProductTask extends PublicAsyncTask {
	public GainFinanceProductTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The path is put after Contents.URL_FINANCE. A thrown exception is printed and leaves
			// result null.
			result = HttpUtil.getHttp(Contents.URL_FINANCE + "/FinancialServer/Financial/GrainFinanceProduct", map);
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
			sendMessage(298, result, 0, 0);
		}
	}
}
