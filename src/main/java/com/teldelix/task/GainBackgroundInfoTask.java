/*
 * Fetches the store's background settings with no parameters. onPostExecute sends 254 for
 * ResultCode "1000", 255 for other codes, and 0 when the response is null or empty, isn't JSON, or
 * lacks ResultCode. The flow matches GainAllMyBackImgTask with a different path and different
 * codes.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取店铺轮播广告异步任务
 */
public class GainBackgroundInfoTask extends PublicAsyncTask {
	private static final String TAG = "GainBackgroundInfoTask";

	public GainBackgroundInfoTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	/**
	 * Exceptions are logged under TAG and not rethrown, so the UI side sees a null result.
	 */
	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/StoreServer/StoreBackgroundSet/GainBackgroundInfo", map);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null and "" both send code 0 here, before any JSON parsing.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			cancel(true);
			return;
		}
		try {
			JSONObject object = new JSONObject(result);
			if (object.getString("ResultCode").equals("1000")) {// 获取成功
				sendMessage(254, result, 0, 0);
			} else {
				sendMessage(255, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
