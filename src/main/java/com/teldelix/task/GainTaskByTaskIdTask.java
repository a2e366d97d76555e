/*
 * Fetches a single task by the id given as the first execute argument and sends any non-null reply
 * as 270 without checking its ResultCode; null sends 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 根据任务id获取单个任务
 * 
 */
public class GainTaskByTaskIdTask extends PublicAsyncTask {

	public GainTaskByTaskIdTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("taskId", arg0[0]);
			result = HttpUtil.getHttp("/TaskPush/Task/GainTaskByTaskId", paramMap);
		} catch (Exception e) {
			// Any failure here, including a missing argument, leaves result null, so onPostExecute
			// takes the code-0 branch.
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
				sendMessage(270,
						result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
