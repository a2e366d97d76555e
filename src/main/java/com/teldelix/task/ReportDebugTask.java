/*
 * Posts a name/value pair to the ReportDebug endpoint off the UI thread and reports the result to
 * the Handler passed in. doInBackground returns the raw response or null, and onPostExecute maps
 * that to message code 0, 198 or 199.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportDebugTask extends PublicAsyncTask {

	public ReportDebugTask(Context mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String jsonStr = null;
		try {
			HashMap<String, Object> uploadMap = new HashMap<String, Object>();
			uploadMap.put("name", arg0[0]);
			uploadMap.put("value", arg0[1]);
			jsonStr = HttpUtil.getHttp("/SoapApiServer/Test/ReportDebug",
					uploadMap);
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
				// A non-JSON body or a missing ResultCode throws and lands in the catch, so the
				// caller gets code 0 with no payload.
				String resultCode = new JSONObject(result)
						.getString("ResultCode");
				if (resultCode.equals("1000")) {
					sendMessage(198,
							result, 0, 0);
				} else {
					sendMessage(199,
							result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
