/*
 * Cancels a follow on a consignee id. It reports the outcome according to the reply's ResultCode.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 取消关注
 * 
 */
public class CancelBookTask extends PublicAsyncTask {

	public CancelBookTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... strings) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// strings[0] is sent as consignee_id.
			hm.put("consignee_id", strings[0]);
			result = HttpUtil.getHttp("/StoreServer/Store/CancelBook", hm);
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			String resultCode = json.getString("ResultCode");
			// "1000" gives 190 and any other code gives 191, both with the raw JSON. Null,
			// unparseable or code-less replies give 0 with no payload.
			if (resultCode.equals("1000")) {
				sendMessage(190, result, 0, 0);
			} else {
				sendMessage(191, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
			return;
		}
	}
}
