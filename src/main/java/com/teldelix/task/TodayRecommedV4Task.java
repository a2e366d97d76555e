/*
 * Requests today's recommendations with no parameters and forwards a non-empty body as code 103.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 新版今日推荐
 * 
 * 
 */
public class TodayRecommedV4Task extends PublicAsyncTask {

	public TodayRecommedV4Task(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// The map stays empty, so execute's arguments are ignored and the request carries no
			// parameters.
			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil
					.getHttp("/ProductServer/Product/TodayRecommed", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// TextUtils.isEmpty treats null and "" alike, so an empty body also sends 0. This method
		// does not call super.onPostExecute.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(103, result, 0, 0);
		}
	}
}
