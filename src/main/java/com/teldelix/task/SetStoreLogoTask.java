/*
 * Posts a logo URL to the SetStoreLogo endpoint off the UI thread and reports to the Handler. It
 * sends code 0 when the reply is null or cannot be parsed, otherwise 292 or 293 depending on
 * ResultCode.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SetStoreLogoTask extends PublicAsyncTask {

	public SetStoreLogoTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String jsonString = null;
		try {
			HashMap<String, Object> uploadMap = new HashMap<String, Object>();
			uploadMap.put("logo_url", arg0[0]);
			jsonString = HttpUtil.getHttp("/StoreServer/Store/SetStoreLogo",
					uploadMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				// Parsing happens on the UI thread here. A body without ResultCode throws
				// JSONException and falls to code 0 rather than 293.
				String resultCode = new JSONObject(result)
						.getString("ResultCode");
				if (resultCode.equals("1000")) {
					sendMessage(292,
							result, 0, 0);
				} else {
					sendMessage(293,
							result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
