/*
 * Fetches one slice of wishing wall entries for the given user ids, bounded by a start index and
 * an end index. It posts 143 with the body, or 144 with no payload when no string came back.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetWishingWallInfoTask extends PublicAsyncTask {

	public GetWishingWallInfoTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;

	}

	@Override
	protected String doInBackground(String... params) {

		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Params are expected in the order userIDs, startIndex, endIndex, and each value is
			// passed through as a string.
			hashMap.put("userIDs", params[0]);
			hashMap.put("startIndex", params[1]);
			hashMap.put("endIndex", params[2]);
			result = HttpUtil.getHttp("/WishingWallServer/Wish/GetWishingWallInfoByPage", hashMap);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Only null counts as failure here; an empty body still posts 143.
		if (result != null) {
			sendMessage(143, result, 0, 0);
		} else {
			sendMessage(144, null, 0, 0);
		}

	}

}
