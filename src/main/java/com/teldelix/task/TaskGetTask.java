/*
 * Fetches pushed task content by task id from TaskGet. The body is forwarded to the handler
 * without parsing.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取推送内容
 *
 */
public class TaskGetTask extends PublicAsyncTask {

	private static final String TAG = "TaskGetTask";

	public TaskGetTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("taskId", params[0]);
			result = HttpUtil.getHttp("/TaskPush/Task/TaskGet", hm);

		} catch (Exception e) {
			// Errors are logged under TAG and leave result null.
			Log.e(TAG, e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Does not call super.onPostExecute. Only null sends 0; any other body, even an error
		// reply, sends 273.
		if (result == null) {// 网络异常
			sendMessage(0, null, 0, 0);
		} else {
			try {

				// 成功
				sendMessage(273, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
