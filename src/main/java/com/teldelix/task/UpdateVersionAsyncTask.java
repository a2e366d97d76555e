/*
 * Checks the installed version code against CheckVersionForIos. Any non-null reply is forwarded
 * unparsed as code 64.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class UpdateVersionAsyncTask extends PublicAsyncTask {

	/**
	 * Set only by the constructor and sent as "version".
	 */
	int vercode = 0;

	public UpdateVersionAsyncTask(Context context, Handler handler, int vercode) {
		this.vercode = vercode;
		mHandler = handler;
		mContext = context;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// type and sysflage are fixed at 2 and 1; only version varies between calls.
			hm.put("type", 2);
			hm.put("version", vercode);
			hm.put("sysflage", 1);
			result = HttpUtil.getHttp("/SoapApiServer/Version/CheckVersionForIos", hm);
		} catch (Exception e) {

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
				// Whether an update exists is left to the handler, which receives the raw body.
				sendMessage(64, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
