/*
 * Fetches the ongoing-task list with an empty parameter map, so any arguments given to execute are
 * ignored. Non-null text goes out as 276 unparsed, null goes out as 0, and request exceptions are
 * logged under TAG.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取进行中任务列表
 * 
 */
public class GainOngoingTaskListTask extends PublicAsyncTask {
	/**
	 * 调试类标题
	 */
	private static final String TAG = "GainOngoingTaskListTask";

	public GainOngoingTaskListTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			// 获取进行中的任务列表
			result = HttpUtil.getHttp(
					"/TaskPush/Task/GainOngoingTaskList", paramMap);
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
				// The try guards only sendMessage, since the result is never parsed.
				sendMessage(276,
						result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
