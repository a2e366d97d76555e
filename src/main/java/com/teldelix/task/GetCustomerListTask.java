/*
 * Loads the customer list in one request for page 1 with up to 100 entries, off the UI thread, and
 * hands the reply text to the Handler. Unlike most sibling tasks it keeps null and empty apart: an
 * exception whose message equals the empty-list string resource becomes an empty reply.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.R;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetCustomerListTask extends PublicAsyncTask {

	private static final String TAG = GetCustomerListTask.class.getName();
	/**
	 * Fixed at the first page; nothing in this class changes these values.
	 */
	private int pageindex = 1;
	private int pagesize = 100;

	public GetCustomerListTask(Context ctx, Handler handler) {
		mContext = ctx;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String response = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("pageindex", pageindex);
			hm.put("pagesize", pagesize);
			response = HttpUtil.getHttp("/StoreServer/Store/GainCustomerList",
					hm);

		} catch (Exception e) {
			e.printStackTrace();
			// An exception carrying the empty-list text means there are no customers
			if (mContext.getString(R.string.layout_activitycustomer_list)
					.equals(e.getMessage())) {
				// Setting an empty string instead of leaving null makes onPostExecute send code 14
				// with empty text rather than code 0.
				response = "";
			}

		}
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		Log.i(TAG, "result = " + result);
		// Checks only for null, so an empty string passes through as code 14.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(14, result, 0, 0);
		}

	}

}
