/*
 * Fetches a page of wishing-wall entries that excludes the given users. execute takes the user
 * ids, the start index and the end index, in that order, all as strings.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetOtherWishesTask extends PublicAsyncTask {

	public GetOtherWishesTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String res = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("userIDs", params[0]);
			hm.put("startIndex", params[1]);
			hm.put("endIndex", params[2]);

			res = HttpUtil
					.getHttp(
							"/WishingWallServer/Wish/GetWishingWallInfoNotContainUsersByPage",
							hm);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Failure here uses code 146 rather than 0, and any non-null text, even empty, is sent as
		// 145.
		if (result != null) {
			sendMessage(145, result, 0, 0);
		} else {
			sendMessage(146, null, 0, 0);
		}
	}
}
