/*
 * Loads one wish by id from WishDetail on the wish service and forwards the reply as code 266.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 心愿详情
 * 
 */
public class WishDetailTask extends PublicAsyncTask {

	public WishDetailTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Only params[0] is used; extra arguments are ignored.
			hm.put("wishID", params[0]);
			result = HttpUtil.getHttp(
					Contents.URL_WISH + "/api/Wish/WishDetail", hm);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Only null sends 0; any other body, unparsed, sends 266.
		if (result == null) {// 网络异常
			sendMessage(0, null, 0, 0);
		} else {
			try {
				sendMessage(266, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
