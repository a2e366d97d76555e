package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * Asks for the store's orders per day. The reply goes to the handler as 20; an empty one as 1020
 * and a failed request as 0. The turnover and visit tasks ask the same way for their figures.
 */
public class DailyOrderAsyncTask extends PublicAsyncTask {
	private final String action;
	private final int what;

	public DailyOrderAsyncTask(Context context, Handler handler) {
		this(context, handler, "/ReportServer/Report/GainDailyOrder", 20);
	}

	DailyOrderAsyncTask(Context context, Handler handler, String action, int what) {
		this.mContext = context;
		this.mHandler = handler;
		this.action = action;
		this.what = what;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			result = HttpUtil.getHttp(action, new HashMap<String, Object>());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else if (TextUtils.isEmpty(result)) {
			sendMessage(1000 + what, null, 0, 0);
		} else {
			sendMessage(what, result, 0, 0);
		}
	}
}
