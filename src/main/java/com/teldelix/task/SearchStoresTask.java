/*
 * Searches stores off the UI thread at Contents.URL_SEARCH plus the SearchStores path, then
 * forwards the raw reply to the Handler as code 281, or code 0 when it is null.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class SearchStoresTask extends PublicAsyncTask {

	public SearchStoresTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String jsonStr = null;
		try {
			HashMap<String, Object> uploadMap = new HashMap<String, Object>();
			// arg0[0] is never read. Callers still pass six strings so that keyWord lands at index
			// 1, matching the six-slot layout of SearchProductTask.
			uploadMap.put("keyWord", arg0[1]);
			uploadMap.put("pageIndex", arg0[2]);
			uploadMap.put("pageSize", arg0[3]);
			uploadMap.put("orderBy", arg0[4]);
			uploadMap.put("sortType", arg0[5]);
			jsonStr = HttpUtil.getHttp(Contents.URL_SEARCH+"/SearchServer/Search/SearchStores", uploadMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			if (result == null) {
				sendMessage(0, null, 0, 0);
			} else {
				sendMessage(281,
						result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
