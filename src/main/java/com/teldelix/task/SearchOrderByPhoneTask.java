/*
 * Looks up orders off the UI thread, sending page index, page size, phone and vericode from the
 * four arguments. The raw reply goes to the Handler as code 234, or 0 if none came back.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class SearchOrderByPhoneTask extends PublicAsyncTask {

	public SearchOrderByPhoneTask(Context context, Handler mHandler) {
		this.mContext = context;
		this.mHandler = mHandler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		String jsonStr = null;
		try {
			HashMap<String, Object> uploadCodeMap = new HashMap<String, Object>();
			uploadCodeMap.put("pageindex", arg0[0]);
			uploadCodeMap.put("pagesize", arg0[1]);
			uploadCodeMap.put("phone", arg0[2]);
			uploadCodeMap.put("vericode", arg0[3]);
			jsonStr = HttpUtil
					.getHttp("/OrderServer/Order/SearchOrderByPhone",
							uploadCodeMap);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// If the first sendMessage throws, the catch tries again with code 0 and no payload.
		try {
			if (result == null) {
				sendMessage(0, null, 0, 0);
			} else {
				sendMessage(234,
						result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}

	}
}
