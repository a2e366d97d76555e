/*
 * Fetches one page of an activity. The caller gives the page number to the constructor and the id
 * and Type as execute arguments, and any non-null response goes to the handler as code 169.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 微活动列表异步任务
 */
public class GainActivityByIdTask extends PublicAsyncTask {

	/**
	 * The constructor always overwrites this default with its page argument.
	 */
	int page = 1;

	public GainActivityByIdTask(Context context, Handler handler, int page) {
		this.mContext = context;
		this.mHandler = handler;
		this.page = page;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", param[0]);
			map.put("Type", param[1]);
			map.put("pageIndex", page);
			// The page size is fixed at six. For example, page 3 sends pageIndex 3 with pageCount
			// "6".
			map.put("pageCount", "6");
			result = HttpUtil.getHttp("/ProductServer/Artivities/GainActivityByPageAndId", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(169, result, 0, 0);
		}
	}
}
