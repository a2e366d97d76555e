/*
 * Runs a product search off the UI thread at Contents.URL_SEARCH plus the SearchProduct path, then
 * forwards the raw reply to the Handler as code 280, or 0 when it is null or empty.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class SearchProductTask extends PublicAsyncTask {

	public SearchProductTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground (String... arg0) {
		String jsonStr = null;
		try {
			HashMap<String, Object> uploadMap = new HashMap<String, Object>();
			// A null first argument leaves categoryId out of the map entirely. The slot must still
			// be present, because keyword and the rest are read from index 1 onward.
			if (arg0[0] != null) {
				uploadMap.put("categoryId", arg0[0]);
			}
			uploadMap.put("keyword", arg0[1]);
			uploadMap.put("pageIndex", arg0[2]);
			uploadMap.put("pageSize", arg0[3]);
			uploadMap.put("orderBy", arg0[4]);
			uploadMap.put("sortType", arg0[5]);
			jsonStr = HttpUtil.getHttp(Contents.URL_SEARCH
					+ "/SearchServer/Search/SearchProduct", uploadMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (TextUtils.isEmpty(result)) {
				sendMessage(0, null, 0, 0);
			} else {
				sendMessage(280, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
