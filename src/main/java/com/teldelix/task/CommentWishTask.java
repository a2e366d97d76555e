package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 心愿评论：params are the wish id, the text, the comment type ("0") and the id of the user
 * replied to ("0" = none).
 * 
 */
public class CommentWishTask extends PublicAsyncTask {

	public CommentWishTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("wishID", params[0]);
			hm.put("content", params[1]);
			hm.put("type", params[2]);
			hm.put("toUserID", params[3]);
			result = HttpUtil.getHttp(Contents.URL_WISH + "/api/Wish/WishComment", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// "1000" gives 151; any other answer, or none (a null obj), gives 152.
		try {
			if (new JSONObject(result).getString("ResultCode").equals("1000")) {
				sendMessage(151, result, 0, 0);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendMessage(152, result, 0, 0);
	}
}
