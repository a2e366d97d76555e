/*
 * Posts background image and store display settings to the SaveBackgroundInfo endpoint off the UI
 * thread, then reports to the Handler with code 0, 256 or 257 and the raw JSON. Seven strings are
 * expected, mapped by position onto the keys below.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SaveBackgroundInfoTask extends PublicAsyncTask {

	private static final String TAG = "GainBackgroundInfoTask";

	public SaveBackgroundInfoTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String jsonStr = null;
		try {
			HashMap<String, Object> uploadMap = new HashMap<String, Object>();
			// The image id is sent as an Integer, not a String. A non-numeric value such as "abc"
			// throws NumberFormatException, which is logged and leaves jsonStr null, so the task
			// ends with code 0.
			uploadMap.put("backgroundImgId", Integer.parseInt(arg0[0]));
			uploadMap.put("bookMarkName", arg0[1]);
			uploadMap.put("storeName", arg0[2]);
			uploadMap.put("stroeGongGao", arg0[3]);
			uploadMap.put("storeProvice", arg0[4]);
			uploadMap.put("storeShi", arg0[5]);
			uploadMap.put("storeArea", arg0[6]);
			jsonStr = HttpUtil.getHttp(
					"/StoreServer/StoreBackgroundSet/SaveBackgroundInfo",
					uploadMap);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return jsonStr;
	}

	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				String resultCode = new JSONObject(result)
						.getString("ResultCode");
				if (resultCode.equals("1000")) {
					sendMessage(256,
							result, 0, 0);
				} else {
					sendMessage(257,
							result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
