/*
 * Fetches the details of one ongoing task by id and hands any non-null reply to sendMessage as 275
 * without inspecting it; a null reply sends 0. Request failures are logged under TAG rather than
 * printed.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取进行中任务详细
 * 
 */
public class GainOngoingTaskDetailTesk extends PublicAsyncTask {
	/**
	 * 调试类标题
	 */
	private static final String TAG = "GainOngoingTaskDetailTesk";

	public GainOngoingTaskDetailTesk(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			// arg0[0] is required as the task id; calling execute with no arguments throws here,
			// is logged, and leads to the code-0 path.
			paramMap.put("taskId", arg0[0]);
			// 获取任务详细信息
			result = HttpUtil.getHttp(
					"/TaskPush/Task/GainOngoingTaskDetail", paramMap);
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
				sendMessage(275,
						result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
