/*
 * Loads the shopping cart with no parameters. It sends 180 for ResultCode "1000", 181 for other
 * codes, and 0 when the request failed or the body is not JSON with a ResultCode.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GainCartListTask extends PublicAsyncTask {
	public GainCartListTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			result = HttpUtil.getHttp("/ProductServer/ShopCart/GainCartList", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// An empty string is not null, so it reaches the parser, throws, and also sends code 0.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject object = new JSONObject(result);
				if (object.getString("ResultCode").equals("1000")) {// 获取成功
					sendMessage(180, result, 0, 0);
				} else {
					sendMessage(181, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
