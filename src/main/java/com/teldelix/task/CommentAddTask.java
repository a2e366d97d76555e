/*
 * Sends a comment on a shared order to the wish server and turns the reply into a handler message
 * chosen by its ResultCode.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 晒单评论：params are the shareOrderID, the text, the commenter's store id and name.
 * 
 */
public class CommentAddTask extends PublicAsyncTask {

	public CommentAddTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// params needs four entries; with fewer, the index throws inside the try, result stays
			// null, and the screen gets 0.
			hm.put("shareOrderID", params[0]);
			hm.put("content", params[1]);
			hm.put("ownerID", params[2]);
			hm.put("ownerName", params[3]);
			result = HttpUtil.getHttp(Contents.URL_WISH + "/api/ShareOrder/CommentAdd", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// No answer gives 0, "1000" gives 277 and any other answer 278.
		if (result == null) {// 网络异常
			sendMessage(0, null, 0, 0);
			return;
		}
		try {
			sendMessage(new JSONObject(result).getString("ResultCode").equals("1000") ? 277 : 278, result, 0, 0);
		} catch (Exception e) {
			// A body that is not JSON or lacks ResultCode is treated like no answer: 0, with the
			// body dropped.
			sendMessage(0, null, 0, 0);
		}
	}
}
