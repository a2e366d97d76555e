/*
 * Fetches one page of comments for a product off the UI thread and reports to the Handler. The
 * three string arguments are product id, page index and page size. onPostExecute sends code 0 for
 * an empty or unparsable reply, otherwise 260 or 261 chosen by the ResultCode field, with the raw
 * JSON as payload.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ReturnCommentsPageListByProductIdTask extends PublicAsyncTask {

	public ReturnCommentsPageListByProductIdTask(Context context,
			Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String jsonStr = null;
		try {
			HashMap<String, Object> uploadMap = new HashMap<String, Object>();
			uploadMap.put("productid", arg0[0]);
			uploadMap.put("pageindex", arg0[1]);
			uploadMap.put("pagesize", arg0[2]);
			jsonStr = HttpUtil
					.getHttp(
							"/ProductServer/Comments/ReturnCommentsPageListByProductId",
							uploadMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// TextUtils.isEmpty treats an empty string like null, so "" gives code 0 and no JSON parse
		// is attempted.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				String resultCode = new JSONObject(result)
						.getString("ResultCode");
				if (resultCode.equals("1000")) {
					sendMessage(
							260,
							result, 0, 0);
				} else {
					sendMessage(
							261,
							result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
