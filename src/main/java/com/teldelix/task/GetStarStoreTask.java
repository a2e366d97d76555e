/*
 * Fetches the store sales ranking, always ordered by sales with sort "1", and forwards the
 * response as message 170, or 0 when there is no response.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetStarStoreTask extends PublicAsyncTask {

	int page = 1;

	public GetStarStoreTask(Context context, Handler handler, int page) {
		this.mContext = context;
		this.mHandler = handler;
		this.page = page;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;

		try {
			// The task does not read the params passed to execute; the query is fixed on every
			// run.
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("orderby", "sales");
			hashMap.put("sort", "1");
			result = HttpUtil.getHttp("/StoreServer/Store/GetStoreSalesRanking", hashMap);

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
			sendMessage(170, result, 0, 0);

		}
	}

}
