/*
 * Pages through product lists by category, jgid and sort on the same endpoint as the plain list
 * task. It picks the message by page and outcome: 139 on success or 140 on failure for page "1",
 * and 141 on success or 142 on failure for later pages.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetRoamProuctByListTask extends PublicAsyncTask {
	/**
	 * Copy of params[3], kept so that onPostExecute can tell the first page from later ones.
	 */
	private String mPage = null;

	public GetRoamProuctByListTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("categoryId", params[0]);
			hashMap.put("jgid", params[1]);
			hashMap.put("sortid", params[2]);
			hashMap.put("pageIndex", params[3]);
			mPage = params[3];
			result = HttpUtil.getHttp("/ProductServer/Product/GetProductByList", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {

		if (result == null) {
			// The page is compared as a string, so "01" counts as a later page.
			if (mPage.equals("1")) {
				sendMessage(140, null, 0, 0);
			} else {
				sendMessage(142, null, 0, 0);
			}
		} else {
			if (mPage.equals("1")) {
				sendMessage(139, result, 0, 0);
			} else {
				sendMessage(141, result, 0, 0);
			}
		}
	}

}
