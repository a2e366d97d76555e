/*
 * Reads the real-name verification account from the finance service, whose base
 * Contents.URL_FINANCE is prefixed to the path. Any non-empty reply is sent as 415 with its raw
 * text, and null or empty sends 0. Request exceptions are logged under TAG.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取实名认证账号信息
 * 
 */
public class GainRealNameAuthenticationTask extends PublicAsyncTask {
	/**
	 * 调试类标题
	 */
	private static final String TAG = "GainRealNameAuthenticationTask";

	public GainRealNameAuthenticationTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			// 获取实名认证账号信息
			result = HttpUtil.getHttp(Contents.URL_FINANCE +
					"/FinanceServer/Verify/GainRealNameAuthentication", paramMap);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// result.length() is reached only for a non-null result, because || short-circuits
			// after the null test.
			if (result == null || result.length() < 1) {
				sendMessage(0, null, 0, 0);
			} else {
				sendMessage(415,
						result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}

}
