/*
 * Submits a product comment with three scores and a file list to AddNewComments. Any non-null
 * reply is passed on as 160.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 提交评论
 */
public class SubmitCommentsTask extends PublicAsyncTask {

	public SubmitCommentsTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Six positional arguments are sent as given: product id, content, express, quality
			// and service scores, then the file list.
			hm.put("productid", params[0]);
			hm.put("content", params[1]);
			hm.put("expressscore", params[2]);
			hm.put("qualityscore", params[3]);
			hm.put("servicescore", params[4]);
			hm.put("filelist", params[5]);
			result = HttpUtil.getHttp(
					"/ProductServer/Comments/AddNewComments", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {// 网络异常
			sendMessage(0, null, 0, 0);
			return;
		}
		try {
			// The body is not parsed, so any non-null reply goes out as 160, whatever it reports.
			// The catch only covers sendMessage itself.
			sendMessage(160, result, 0, 0);
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
