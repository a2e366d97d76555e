/*
 * Deletes a wishing-wall entry, sending the first execute argument as "wallId". onPostExecute
 * sends 149 when ResultCode is "1000", 150 for any other code, and 0 when the request failed or
 * the body has no readable ResultCode.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class DeleteWishTask extends PublicAsyncTask {

	public DeleteWishTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("wallId", param[0]);
			result = HttpUtil.getHttp("/WishingWallServer/Wish/DeleteWishing", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Only null is checked here. An empty body reaches the JSON parser and sends 0 from the
		// catch below.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject object = new JSONObject(result);
				if (object.getString("ResultCode").equals("1000")) {// 获取成功
					sendMessage(149, result, 0, 0);
				} else {
					sendMessage(150, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
