package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetMyGroupInfoTask extends PublicAsyncTask {

	private static final String TAG = "GetMyGroupInfoTask";

	public GetMyGroupInfoTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {

		String res = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Sent with no request parameters.
			res = HttpUtil
					.getHttp("/GroupServer/Group/GainMyGroupInfo", hm);

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i(TAG, "result = " + result);

		// Null or unparsable reply sends 0; ResultCode "1000" sends 242, any other code 243, both
		// carrying the raw JSON text.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {

				JSONObject jo = new JSONObject(result);
				Log.i(TAG, "jo = " + jo.toString());
				if (jo.getString("ResultCode").equals("1000")) {
					sendMessage(242, result, 0,
							0);
				} else {
					sendMessage(243, result, 0, 0);
				}
			} catch (Exception ex) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
