/*
 * Fetches one page of the buyer's orders, filtered by status. The execute arguments are page
 * index, page size and status, all sent as strings, and any non-null response goes on as code 258.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取订单列表异步任务
 */
public class GainBuyerOrderTask extends PublicAsyncTask {
	public GainBuyerOrderTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("pageindex", param[0]);
			map.put("pagesize", param[1]);
			map.put("orderStatus", param[2]);
			result = HttpUtil.getHttp("/OrderServer/Order/GainBuyerOrder", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Only null counts as failure here, so an empty body is still sent on as code 258.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				sendMessage(258, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
