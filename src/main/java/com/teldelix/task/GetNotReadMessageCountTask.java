/*
 * Asks the private message service how many messages are unread for the store id given as the
 * first execute argument. It reports by ResultCode: "1000" gives 252, any other value 253, and a
 * null, empty or non-JSON reply 0. The reply is sent as raw text, so the Handler must parse the
 * count itself.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetNotReadMessageCountTask extends PublicAsyncTask {

	private static final String TAG = "GetNotReadMessageCountTask";

	public GetNotReadMessageCountTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {

		String res = null;
		try {

			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("toStoreId", params[0]);
			res = HttpUtil
					.getHttp(
							"/PrivateMessage/PrivateMessageManager/GainNotReadMessageCount",
							hm);
		} catch (Exception e) {
			// Failures, including a missing argument, are only logged; res stays null and
			// onPostExecute sends code 0.
			Log.e(TAG, e.toString());
		}
		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				if (jo.getString("ResultCode").equals("1000")) {

					sendMessage(252, result, 0,
							0);

				} else {
					sendMessage(253, result, 0, 0);
				}
			} catch (Exception ex) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
