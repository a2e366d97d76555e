/*
 * Fetches investment data from the finance host; unlike the store tasks, the request path is
 * appended to Contents.URL_FINANCE. Two caller values are sent as v and origin. A ResultCode of
 * "1000" posts 2271 and any other code posts 2272, both with the raw reply. No reply, or bad JSON,
 * posts 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MyInvestTask extends PublicAsyncTask {

	public MyInvestTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("v", params[0]);
			hm.put("origin", params[1]);

			result = HttpUtil.getHttp(Contents.URL_FINANCE + "/FinancialServer/Financial/"
							+ "GrainInvest",hm);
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
				JSONObject json = new JSONObject(result);
				if (json.getString("ResultCode").equals("1000")) {
					sendMessage(2271, result, 0, 0);
				} else {
					sendMessage(2272, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
