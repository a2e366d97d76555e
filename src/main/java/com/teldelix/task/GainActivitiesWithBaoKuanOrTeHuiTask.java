/*
 * Fetches the activity list with an empty parameter map. Any non-null response goes to the handler
 * as code 169 without being inspected, and null sends code 0. Standard-output prints show the raw
 * result before the check.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GainActivitiesWithBaoKuanOrTeHuiTask extends PublicAsyncTask {
	String page = null;

	public GainActivitiesWithBaoKuanOrTeHuiTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/ProductServer/Artivities/GainActivitiesWithBaoKuanOrTeHui", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Also prints when result is null, because concatenation turns null into the text "null".
		System.out.println("getActivitiesSuccess0 string" + result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			System.out.println("getActivitiesSuccess0 ");
			sendMessage(169, result, 0, 0);

		}
	}

}
