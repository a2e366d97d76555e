/*
 * Fetches the list of tasks not yet accepted, with no parameters, and sends any non-null reply as
 * 274 unparsed; a null reply sends 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取未接受的任务列表
 * 
 */
public class GainUnReceiveTaskListTask extends PublicAsyncTask {

	public GainUnReceiveTaskListTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			// The map stays empty, so arguments passed to execute have no effect on the request.
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			// 获取未接受的任务列表
			result = HttpUtil.getHttp(
					"/TaskPush/Task/GainUnReceiveTaskList", paramMap);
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
			try {
				sendMessage(274,
						result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
