/*
 * Posts a customer id and level to the SaveCustomerLevel endpoint off the UI thread, then forwards
 * any reply to the Handler as code 1012, or as code 0 when no reply is available.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.R;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class SaveCustomerLevelTask extends PublicAsyncTask {

	private static final String TAG = SaveCustomerLevelTask.class.getName();

	public SaveCustomerLevelTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String jsonStr = null;
		try {
			HashMap<String, Object> uploadCodeMap = new HashMap<String, Object>();
			uploadCodeMap.put("customerid", arg0[0]);
			uploadCodeMap.put("custlevel", arg0[1]);
			jsonStr = HttpUtil.getHttp("/StoreServer/Store/SaveCustomerLevel",
					uploadCodeMap);

		} catch (Exception e) {
			e.printStackTrace();
			// When the exception message equals the layout_activitycustomer_list string resource,
			// the result becomes "" instead of null. onPostExecute then sends code 1012 with an
			// empty payload rather than code 0.
			if (mContext.getString(R.string.layout_activitycustomer_list)
					.equals(e.getMessage())) {
				jsonStr = "";
			}
		}
		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, "result = " + result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(
					1012,
					result, 0, 0);
		}
	}

}
