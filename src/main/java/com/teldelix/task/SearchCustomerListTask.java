/*
 * Searches customers by name off the UI thread through the SearchCustomerList endpoint, then
 * forwards the reply to the Handler as code 1011, or 0 when jsonStr stayed null.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.R;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class SearchCustomerListTask extends PublicAsyncTask {

	private static final String TAG = SearchCustomerListTask.class.getName();

	public SearchCustomerListTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String jsonStr = null;
		try {
			HashMap<String, Object> uploadCodeMap = new HashMap<String, Object>();
			uploadCodeMap.put("name", arg0[0]);
			jsonStr = HttpUtil.getHttp("/StoreServer/Store/SearchCustomerList",
					uploadCodeMap);
		} catch (Exception e) {
			e.printStackTrace();
			// If the exception message matches the layout_activitycustomer_list resource, the
			// result becomes "". onPostExecute forwards that as code 1011 with an empty payload
			// instead of code 0.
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
			sendMessage(1011,
					result, 0, 0);
		}
	}

}
