/*
 * Fetches details for one group, identified by the group_guid given as the first execute argument,
 * and sorts the reply into three outcomes for the Handler. Text whose ResultCode is "1000" goes
 * out as 248, other parsed JSON as 249, and null or unparseable text as 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetGroupDetailInfoTask extends PublicAsyncTask{

	private static final String TAG = "GetGroupDetailInfoTask";

	public GetGroupDetailInfoTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {

		String res = null;
		try {

			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("group_guid", params[0]);
			res = HttpUtil.getHttp("/GroupServer/Group/GainGroupDetailInfo", hm);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return res;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i(TAG, "result=" + result);
		// An empty string passes this check, but new JSONObject throws on it and the catch sends
		// code 0.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				if (jo.getString("ResultCode").equals("1000")) {
					sendMessage(248, result, 0, 0);
				} else {
					sendMessage(249, result, 0, 0);
				}
			} catch (Exception ex) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
