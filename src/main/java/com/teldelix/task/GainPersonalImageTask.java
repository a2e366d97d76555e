/*
 * Fetches the personal image from the store service with no parameters and reports by ResultCode.
 * "1000" sends 288, any other code sends 289, and a null or unparsable reply sends 0 with no
 * payload.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取个性形象
 * 
 */
public class GainPersonalImageTask extends PublicAsyncTask {

	public GainPersonalImageTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String resultString = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			resultString = HttpUtil
					.getHttp("/StoreServer/Store/GainPersonalImage",
							hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jObject = new JSONObject(result);
				// The comparison is an exact string match, so a code such as "01000" or " 1000"
				// takes the 289 branch.
				if (jObject.getString("ResultCode").equals("1000")) {
					sendMessage(288, result,
							0, 0);
				} else {
					sendMessage(289, result, 0,
							0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
