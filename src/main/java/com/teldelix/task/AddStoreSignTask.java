/*
 * Performs a store sign-in request with no parameters and logs failures under TAG. It reports the
 * outcome based on the reply's ResultCode.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 店铺签到
 */
public class AddStoreSignTask extends PublicAsyncTask {

	private static final String TAG = "AddStoreSignTask";

	public AddStoreSignTask(Context context, Handler handler) {

		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... strings) {
		String result = null;
		try {
			// The parameter map is sent empty.
			HashMap<String, Object> hm = new HashMap<String, Object>();

			result = HttpUtil.getHttp("/StoreServer/StoreSign/AddStoreSign", hm);

		} catch (Exception e) {
			// Only the exception's toString is logged, and result stays null.
			Log.e(TAG, e.toString());
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null or empty gives 0. "1000" gives 246 and another code gives 247, both with the JSON;
		// a parse failure gives 0.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				String errorCode = json.getString("ResultCode");
				if (errorCode.equals("1000")) {
					sendMessage(246, result, 0, 0);
				} else {
					sendMessage(247, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}

		}
	}
}
