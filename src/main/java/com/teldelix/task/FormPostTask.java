package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts one form to a path, with params[0] under the given field (none when the field is null).
 * Sends okWhat with the reply for ResultCode "1000", failWhat for any other, and 0 when there is
 * no reply.
 */
public class FormPostTask extends PublicAsyncTask {
	private final String path;
	private final String field;
	private final int okWhat;
	private final int failWhat;

	FormPostTask(Context context, Handler handler, String path, String field, int okWhat, int failWhat) {
		this.mContext = context;
		this.mHandler = handler;
		this.path = path;
		this.field = field;
		this.okWhat = okWhat;
		this.failWhat = failWhat;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (field != null) {
				map.put(field, params[0]);
			}
			result = HttpUtil.getHttp(path, map);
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
				JSONObject object = new JSONObject(result);
				sendMessage(object.getString("ResultCode").equals("1000") ? okWhat : failWhat, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
