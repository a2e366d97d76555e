/*
 * Fetches the category listing off the UI thread and reports the outcome to the caller's Handler.
 * The two execute arguments are sent as the showself and showref parameters. The reply is parsed
 * only to read ResultCode; the raw text is what travels with the message.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetCategoryTask extends PublicAsyncTask {

	public GetCategoryTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// At least two execute arguments are needed; with fewer, the index throws, is caught
			// below, and the task sends code 0.
			hm.put("showself", params[0]);
			hm.put("showref", params[1]);
			result = HttpUtil.getHttp("/ProductServer/Product/GetCategory", hm);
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
			try {
				JSONObject jo = new JSONObject(result);
				// Only the exact string "1000" picks code 72. Any other ResultCode, a missing
				// field or unparseable text ends in code 73 with the raw text attached.
				if (jo.getString("ResultCode").equals("1000")) {
					sendMessage(72, result, 0, 0);
				} else {
					sendMessage(73, result, 0, 0);
				}
			} catch (Exception ex) {
				sendMessage(73, result, 0, 0);
			}
		}
	}

}
