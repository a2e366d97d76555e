/*
 * Loads all of the user's store background images with no parameters. onPostExecute sends 2300 for
 * ResultCode "1000", 2301 for other codes, and 0 for a null or empty response or a body without a
 * readable ResultCode. Background failures are logged under TAG and leave result null.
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
 * 获取所有店铺轮播广告异步任务
 */
public class GainAllMyBackImgTask extends PublicAsyncTask {
	private static final String TAG = "GainAllMyBackImgTask";

	public GainAllMyBackImgTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/StoreServer/StoreBackgroundSet/GainAllMyBackImg", map);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null and "" both stop here, so only non-empty text reaches the JSON parser.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			cancel(true);
			return;
		}
		try {
			JSONObject object = new JSONObject(result);
			if (object.getString("ResultCode").equals("1000")) {// 获取成功
				sendMessage(2300, result, 0, 0);
			} else {
				sendMessage(2301, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
