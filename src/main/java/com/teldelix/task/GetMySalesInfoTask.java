/*
 * Fetches the caller's sales info with no parameters. On success it sends the parsed Data object
 * instead of the raw text, so the Handler gets a JSONObject with code 2292 but a String with code
 * 2293.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetMySalesInfoTask extends PublicAsyncTask {

	public GetMySalesInfoTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/StoreServer/Store/GetMySalesInfo", hm);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("ResultCode").equals("1000")) {
					// getJSONObject throws if Data is missing or not an object, and the catch
					// turns that into code 0 even though ResultCode was "1000".
					sendMessage(2292,
							json.getJSONObject("Data"), 0, 0);
				} else {
					sendMessage(2293, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
