/*
 * Searches products or stores off the UI thread; the six arguments become type, keyWord,
 * pageIndex, pageSize, orderBy and sortType in that order. The raw reply goes to the Handler as
 * code 227, or code 0 when it is missing.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class SearchProductOrStoresTask extends PublicAsyncTask {

	public SearchProductOrStoresTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String jsonStr = null;
		try {
			HashMap<String, Object> uploadMap = new HashMap<String, Object>();
			uploadMap.put("type", arg0[0]);
			uploadMap.put("keyWord", arg0[1]);
			uploadMap.put("pageIndex", arg0[2]);
			uploadMap.put("pageSize", arg0[3]);
			uploadMap.put("orderBy", arg0[4]);
			uploadMap.put("sortType", arg0[5]);
			jsonStr = HttpUtil.getHttp(
					"/SearchServer/Search/SearchProductOrStores", uploadMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// The length check makes an empty reply "" behave like null and produce code 0.
			if (result == null || result.length() < 1) {
				sendMessage(0, null, 0, 0);
			} else {
				sendMessage(227, result, 0,
						0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
