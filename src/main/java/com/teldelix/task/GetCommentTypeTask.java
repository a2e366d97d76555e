/*
 * Fetches comment types for one article id, given as the first execute argument, and forwards the
 * raw reply to the Handler without inspecting it.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetCommentTypeTask extends PublicAsyncTask {

	public GetCommentTypeTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// execute must get at least one argument; with none, the index throws, is caught
			// below, and the task sends code 0.
			hm.put("articleId", params[0]);
			result = HttpUtil.getHttp("/ProductServer/Product/GetCommentType",
					hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null and empty text both count as failure; everything else, including a server error
		// body, is sent as code 2288.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {

			sendMessage(2288, result, 0, 0);
		}
	}

}
