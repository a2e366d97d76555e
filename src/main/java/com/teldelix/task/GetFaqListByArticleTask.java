/*
 * Sends the same FAQ request as GetFaqListByArticleIdTask, but the article id, filter, page index
 * and page size come from the four execute arguments, in that order. Any non-empty reply is
 * forwarded as code 2289 without parsing.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetFaqListByArticleTask extends PublicAsyncTask {

	public GetFaqListByArticleTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Needs at least four arguments; with fewer, the index throws, the exception is
			// swallowed, and the task sends code 0.
			hm.put("articleid", params[0]);
			hm.put("type", "1");
			hm.put("pjtype", params[1]);
			hm.put("pageindex", params[2]);
			hm.put("pagesize", params[3]);
			Log.e("GetFaqListByArticleTask", "==========PageIndex：   "
					+ params[2]);
			Log.e("GetFaqListByArticleTask", "==========PageSize：   "
					+ params[3]);
			result = HttpUtil.getHttp(
					"/ProductServer/Product/GetFaqListByArticleId", hm);

		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			// The failure message is sent before cancel, so the Handler receives code 0 either
			// way.
			this.cancel(true);
		} else {
			try {

				sendMessage(2289, result,
						0, 0);
			} catch (Exception e) {

				sendMessage(0, null, 0, 0);
				this.cancel(true);
			}
		}
	}
}
