/*
 * Loads one page of shared orders from the wish server; unlike its sibling tasks it has no
 * separate 0 message, so every outcome is 266 or 267.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 晒单列表：params are page index, page size and owner id ("" = everyone's posts).
 * 
 */
public class WishSunTask extends PublicAsyncTask {

	public WishSunTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("pageIndex", params[0]);
			hm.put("pageSize", params[1]);
			// With fewer than three params the index throws, result stays null, and the screen
			// gets 267 with a null body.
			hm.put("ownerID", params[2]);
			result = HttpUtil.getHttp(Contents.URL_WISH + "/api/ShareOrder/ShareOrderList", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// "1000" gives 266; any other code, no answer or an unreadable one gives 267.
		try {
			if (new JSONObject(result).getString("ResultCode").equals("1000")) {
				sendMessage(266, result, 0, 0);
				return;
			}
		} catch (Exception e) {
			// A null or unreadable result fails the parse and lands here, falling through to 267.
			e.printStackTrace();
		}
		sendMessage(267, result, 0, 0);
	}
}
