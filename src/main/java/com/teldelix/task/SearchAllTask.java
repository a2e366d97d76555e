/*
 * Searches all products by keyword, page index, page size and sequence off the UI thread, then
 * sends the raw reply to the Handler as code 2277, or code 0 for a null or empty reply.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class SearchAllTask extends PublicAsyncTask {

	public SearchAllTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String jsonStr = null;
		try {
			HashMap<String, Object> uploadMap = new HashMap<String, Object>();
			uploadMap.put("keyword", arg0[0]);
			uploadMap.put("pageIndex", arg0[1]);
			uploadMap.put("pagesize", arg0[2]);
			uploadMap.put("sequence", arg0[3]);
			jsonStr = HttpUtil.getHttp(
					"/ProductServer/Product/SearchWithAllProducts", uploadMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				// The reply is forwarded unparsed and ResultCode is not checked, so error replies
				// also arrive as 2277.
				sendMessage(2277, result, 0,
						0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
