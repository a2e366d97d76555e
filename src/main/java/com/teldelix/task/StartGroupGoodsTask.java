/*
 * Opens a group by sending caller-built group data to SetGroupInfo. The reply's ResultCode selects
 * the what code passed to sendMessage.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 开团
 * 
 */
public class StartGroupGoodsTask extends PublicAsyncTask {

	private static final String TAG = "StartGroupGoodsTask";

	public StartGroupGoodsTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// params[0] goes out unchanged as groupdata; the task neither builds nor checks it.
			hm.put("groupdata", params[0]);
			result = HttpUtil.getHttp("/GroupServer/Group/SetGroupInfo", hm);

		} catch (Exception e) {
			// Failures are logged under TAG instead of printed, and result stays null.
			Log.e(TAG, e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {// 网络异常
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// "1000" sends 244 and any other code sends 245, both with the body. Parse errors
				// and a missing ResultCode send 0 with null.
				if (jsonObject.getString("ResultCode").equals("1000")) {
					// 成功
					sendMessage(244, result, 0, 0);
				} else {
					// 失败
					sendMessage(245, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
