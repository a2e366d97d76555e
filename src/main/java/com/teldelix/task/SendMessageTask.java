/*
 * Sends private message content to a store id off the UI thread, then reports to the Handler. It
 * sends code 0 when there is no reply or the JSON cannot be parsed, otherwise 2258 or 2259
 * depending on whether ResultCode equals "1000".
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SendMessageTask extends PublicAsyncTask {

	public SendMessageTask(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String jsonStr = null;
		try {
			HashMap<String, Object> uploadMap = new HashMap<String, Object>();
			uploadMap.put("toStoreId", arg0[0]);
			uploadMap.put("content", arg0[1]);
			jsonStr = HttpUtil
					.getHttp(
							"/PrivateMessage/PrivateMessageManager/SendMessage",
							uploadMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				String resultCode = new JSONObject(result)
						.getString("ResultCode");
				// Any other ResultCode value, including an empty one, sends 2259 with the raw
				// reply for the caller to inspect.
				if (resultCode.equals("1000")) {
					sendMessage(2258, result,
							0, 0);
				} else {
					sendMessage(2259,
							result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
