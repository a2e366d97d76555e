/*
 * Likes or unlikes a wish through WishPraise on the wish service and forwards the reply as code
 * 269.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 点赞 取消赞
 * 
 * 
 */
public class WishPraiseTask extends PublicAsyncTask {

	public WishPraiseTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Order is wish id, liker id, then the isLike value, sent as given. Whether it likes
			// or unlikes depends only on that third argument.
			hm.put("wishID", params[0]);
			hm.put("likerID", params[1]);
			hm.put("isLike", params[2]);
			result = HttpUtil.getHttp(
					Contents.URL_WISH + "/api/Wish/WishPraise", hm);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Only null sends 0; any other body, unparsed, sends 269.
		if (result == null) {// 网络异常
			sendMessage(0, null, 0, 0);
		} else {
			try {
				sendMessage(269, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
