/*
 * Fetches the latest products or stores from the search service. Its base address
 * Contents.URL_SEARCH is prefixed to the path, unlike most tasks here, which pass a bare path to
 * HttpUtil.getHttp. Any non-empty reply is sent as 226 with its raw text; null or empty sends 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 搜索商品或者店铺
 * 
 */
public class GainLastProductOrStoresTask extends PublicAsyncTask {

	public GainLastProductOrStoresTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String result = null;
		try {
			HashMap<String, Object> paramMap = new HashMap<String, Object>();
			result = HttpUtil
					.getHttp(
							Contents.URL_SEARCH
									+ "/SearchServer/Search/GainLastProductOrStores",
							paramMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// The surrounding try only guards sendMessage, since nothing here is parsed.
			if (result == null || result.length() < 1) {
				sendMessage(0, null, 0, 0);
			} else {
				sendMessage(226, result, 0,
						0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}

}
