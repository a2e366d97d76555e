/*
 * Fetches the products that can be wished for from the wish server with no parameters, passing any
 * reply on for the screen to judge.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 心愿礼物（可许愿的商品）
 * 
 */
public class WishingProductTask extends PublicAsyncTask {

	public WishingProductTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// The map stays empty; params passed to execute are ignored.
			result = HttpUtil.getHttp(Contents.URL_WISH + "/api/Wish/WishingProduct", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// The body goes out as 264 unchecked; the screen reads ResultCode.
		if (result == null) {// 网络异常
			sendMessage(0, null, 0, 0);
		} else {
			// Even an empty or error reply arrives as 264, so the handler must check ResultCode.
			sendMessage(264, result, 0, 0);
		}
	}
}
