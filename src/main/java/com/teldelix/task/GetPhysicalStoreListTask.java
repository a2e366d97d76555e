/*
 * Fetches the physical store list with no parameters and forwards the raw reply to the Handler.
 * The reply goes out as code 2282, or as code 0 when it is null or empty.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.dialog.LoadingDialog;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetPhysicalStoreListTask extends PublicAsyncTask {

	public GetPhysicalStoreListTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/storeServer/PhysicalStore/GetPhysicalStoreList", hm);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs first, so the loading dialog closes whether the request succeeded or failed, before
		// the Handler sees the result.
		LoadingDialog.dismissProgressDialog();
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				sendMessage(2282, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
