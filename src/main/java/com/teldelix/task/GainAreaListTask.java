/*
 * Loads the region list through HttpUtil.getAreaHttp rather than getHttp, with no parameters. It
 * sends 194 for ResultCode "1000", 195 for other codes, and 0 when the request failed or the body
 * can't be read. Both the failure text and the raw result are logged under the tag "wh".
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取城市异步任务（如：北京市，北京市朝阳区）
 */
public class GainAreaListTask extends PublicAsyncTask {

	public GainAreaListTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			result = HttpUtil.getAreaHttp("/SoapApiServer/CountryAreaManar/GainAreaList", map);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("wh", "获取城市fail:" + e.toString());
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i("wh", "111111result:" + result);
		// Only null is checked here. An empty string goes to the parser, throws, and sends code 0
		// from the catch.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject object = new JSONObject(result);
				if (object.getString("ResultCode").equals("1000")) {// 获取成功
					sendMessage(194, result, 0, 0);
				} else {
					sendMessage(195, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
