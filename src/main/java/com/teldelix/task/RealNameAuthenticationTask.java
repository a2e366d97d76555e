/*
 * Sends one authentication payload, params[0], to the finance host's real-name verification path
 * and forwards the reply unparsed. A null or empty string posts 0. Anything else, including a
 * server error body, posts 416 with the raw text.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class RealNameAuthenticationTask extends PublicAsyncTask {
	private static final String TAG = "RealNameAuthenticationTask";

	public RealNameAuthenticationTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();

			hm.put("authdata", params[0]);
			result = HttpUtil.getHttp(Contents.URL_FINANCE + "/FinanceServer/Verify/RealNameAuthentication", hm);
		} catch (Exception e) {
			// Only the exception text is logged, without a stack trace; result stays null, so 0 is
			// posted.
			Log.e(TAG, e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (result == null || result.length() < 1) {
				sendMessage(0, null, 0, 0);
				return;
			}
			sendMessage(416, result, 0, 0);
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
