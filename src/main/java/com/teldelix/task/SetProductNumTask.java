/*
 * Sets a shopping-cart quantity off the UI thread, sending productId, num and skuid from three
 * arguments to the SetPrpductNum endpoint. It reports to the Handler with code 0 for a missing or
 * unparsable reply, otherwise 204 or 205 chosen by ResultCode.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SetProductNumTask extends PublicAsyncTask {

	public SetProductNumTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String jsonStr = null;
		try {
			HashMap<String, Object> uploadMap = new HashMap<String, Object>();
			uploadMap.put("productId", arg0[0]);
			uploadMap.put("num", arg0[1]);
			uploadMap.put("skuid", arg0[2]);
			jsonStr = HttpUtil.getHttp(
					"/ProductServer/ShopCart/SetPrpductNum", uploadMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				String resultCode = new JSONObject(result)
						.getString("ResultCode");
				// Only the exact string "1000" selects 204; any other ResultCode gives 205 with
				// the raw JSON attached.
				if (resultCode.equals("1000")) {
					sendMessage(204,
							result, 0, 0);
				} else {
					sendMessage(205,
							result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
