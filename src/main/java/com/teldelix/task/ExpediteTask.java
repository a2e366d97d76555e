/*
 * Urges shipment of a sub-order and reports back only through toasts. It extends AsyncTask
 * directly and takes no handler. doInBackground sends the sub-order number, and onPostExecute
 * closes the loading dialog, then shows success, the server's Message or an error text.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.UiUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpediteTask extends AsyncTask<String, Void, String> {
	/**
	 * Read only in onPostExecute, for string resources and toasts.
	 */
	private Context mContext;

	public ExpediteTask(Context context) {
		mContext = context;

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Dismissed before any check, so the dialog closes on every outcome, including a failed
		// request.
		LoadingDialog.dismissProgressDialog();
		if (TextUtils.isEmpty(result)) {
			UiUtils.ToastMessage(mContext, mContext.getString(R.string.common_network_timeout));
		} else {
			try {
				JSONObject object = new JSONObject(result);
				// On "1000" the toast joins two string resources. Any other code shows the
				// server's Message field.
				if (TextUtils.equals("1000", object.getString("ResultCode"))) {
					UiUtils.ToastMessage(mContext, mContext.getString(R.string.urged_btn) + mContext.getString(R.string.success));
				} else {
					UiUtils.ToastMessage(mContext, object.getString("Message"));
				}
			} catch (JSONException e) {
				UiUtils.ToastMessage(mContext, e.getMessage());
			}
		}
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("suborderno", param[0]);
			result = HttpUtil.getHttp("/OrderServer/OrderFlow/Expedite", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
