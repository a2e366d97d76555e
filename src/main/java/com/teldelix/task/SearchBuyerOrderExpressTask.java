/*
 * Queries buyer order express records off the UI thread, sending page index, page size, Key and
 * searchtype taken in that order from the four arguments. The raw reply goes to the Handler as
 * code 262, or 0 when none came back.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class SearchBuyerOrderExpressTask extends PublicAsyncTask {

	public SearchBuyerOrderExpressTask(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String jsonStr = null;
		try {

			HashMap<String, Object> uploadMap = new HashMap<String, Object>();
			uploadMap.put("pageindex", arg0[0]);
			uploadMap.put("pagesize", arg0[1]);
			uploadMap.put("Key", arg0[2]);
			uploadMap.put("searchtype", arg0[3]);
			jsonStr = HttpUtil.getHttp(
					"/OrderServer/Order/SearchBuyerOrderExpress", uploadMap);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Only null selects code 0; an empty string still goes out as 262.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				sendMessage(262, result,
						0, 0);

			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
