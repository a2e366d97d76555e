/*
 * Loads the rotating advertisements with no parameters. Any non-empty response goes to the handler
 * as code 2280, so checking ResultCode is left to the receiver. Null or "" sends 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 轮播广告异步任务
 */
public class GainAdvertisementListTask extends PublicAsyncTask {

	public GainAdvertisementListTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/ProductServer/Artivities/GainAdvertisementList", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			// If sendMessage throws, the catch falls back to sending code 0.
			try {
				sendMessage(2280, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
