/*
 * Fetches one page of news items for a type id; execute takes the type id and then the page index,
 * both sent as strings. The reply is parsed only to read ResultCode, and the raw text is what
 * reaches the Handler.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <li>按类型分页获取资讯列表</li>
 */
public class GetInformationTask extends PublicAsyncTask {

	public GetInformationTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {

		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("typeid", params[0]);
			hm.put("pageIndex", params[1]);

			result = HttpUtil.getHttp(
					"/StoreServer/NewsInfo/GainInformationListByType", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Null or zero-length text sends 0. "1000" sends 2294 and any other ResultCode 2295. A
		// parse failure or missing field falls back to 0.
		if (result == null || result.length() < 1) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("ResultCode").equals("1000")) {
					sendMessage(2294, result, 0, 0);
				} else {
					sendMessage(2295, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
