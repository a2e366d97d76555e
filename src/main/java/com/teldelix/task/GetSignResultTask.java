/*
 * Asks the store server whether signing is complete and maps the answer to three outcomes. Message
 * 2266 is sent when the JSON ResultCode is "1000" and 2267 for any other code. Message 0 is sent
 * when there is no response or it cannot be parsed.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetSignResultTask extends PublicAsyncTask{
	private static final String TAG = "GetSignResultTask";
	public GetSignResultTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/StoreServer/StoreSign/IsSignComplate", hashMap);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			// Returning null here makes a thrown exception follow the same path as a missing
			// response; the exception is only logged.
			return null;
		}        
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				final JSONObject json = new JSONObject(result);
				// getString throws when ResultCode is absent, which lands in the catch and posts 0
				// with no payload.
				final String ResultCode = json.getString("ResultCode");
				if (ResultCode.equals("1000")) {
					sendMessage(2266, result, 0, 0);
				} else {
					sendMessage(2267, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
