/*
 * Deletes personal images on the store server and reports the outcome to the handler; the pic_id
 * array string goes out as one form value.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 删除个人形象: strings[0] is a JSON array string of pic_id values.
 */
public class DelPersonalImageTask extends PublicAsyncTask {

	public DelPersonalImageTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... strings) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// strings[0] goes as is; with no argument the index throws, is caught, and the task
			// reports 0.
			hm.put("pic_ids", strings[0]);
			result = HttpUtil.getHttp("/StoreServer/Store/DelPersonalImage", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null response or a parse failure sends 0; "1000" sends 286, any other code 287.
		if (result == null) {
			sendMessage(0, null, 0, 0);
			return;
		}
		try {
			if (new JSONObject(result).getString("ResultCode").equals("1000")) {
				sendMessage(286, result, 0, 0);
			} else {
				sendMessage(287, result, 0, 0);
			}
		} catch (Exception e) {
			// A body that is not JSON or has no ResultCode also gives 0, and its text is not
			// passed on.
			sendMessage(0, null, 0, 0);
		}
	}
}
