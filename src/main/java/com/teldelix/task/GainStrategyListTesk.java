/*
 * Fetches the strategy list for one task id, given as the first execute argument, and hands any
 * non-null reply to sendMessage as 272 without parsing. Null sends 0, and request errors are
 * logged under TAG.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取攻略列表
 * 
 */
public class GainStrategyListTesk extends PublicAsyncTask {
	/**
	 * 调试类标题
	 */
	private static final String TAG = "GainStrategyListTesk";

	public GainStrategyListTesk(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			// Without at least one argument this index throws, the error is logged, and the task
			// reports 0.
			paramMap.put("taskId", arg0[0]);
			// 获取攻略
			result = HttpUtil.getHttp("/TaskPush/Task/GainStrategyList", paramMap);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				sendMessage(272,
						result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
