/*
 * Sets a consignee as the default through the SettingDefaultBook endpoint. doInBackground sends
 * the consignee id from execute's first argument on a worker thread, and onPostExecute turns the
 * reply into a what code for sendMessage on the main thread.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingDefaultBookTask extends PublicAsyncTask {

	public SettingDefaultBookTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// A missing params[0] or any exception thrown by the request lands in the catch and
			// leaves result null.
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("consignee_id", params[0]);
			result = HttpUtil.getHttp("/StoreServer/Store/SettingDefaultBook",
					hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// ResultCode "1000" sends 196 with the body and any other value sends 197. A body
				// that is not JSON, or has no ResultCode, sends 0 with null.
				if (jsonObject.getString("ResultCode").equals("1000"))
					sendMessage(196, result, 0, 0);
				else
					sendMessage(197, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
