/*
 * Fetches the comments of one shared order from the wish server and reports them to the handler,
 * the message chosen by the reply's ResultCode.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 晒单评论列表：params[0] is the shareOrderID.
 * 
 */
public class CommentListTask extends PublicAsyncTask {

	public CommentListTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// An empty params array throws here, is caught, and ends as message 0.
			hm.put("shareOrderID", params[0]);
			result = HttpUtil.getHttp(Contents.URL_WISH + "/api/ShareOrder/CommentList", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// No answer gives 0, "1000" gives 293 and any other answer 294.
		if (result == null) {// 网络异常
			sendMessage(0, null, 0, 0);
			return;
		}
		try {
			sendMessage(new JSONObject(result).getString("ResultCode").equals("1000") ? 293 : 294, result, 0, 0);
		} catch (Exception e) {
			// Unreadable JSON or a missing ResultCode sends 0 without the body, the same as no
			// answer.
			sendMessage(0, null, 0, 0);
		}
	}
}
