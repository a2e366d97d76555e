/*
 * Deletes products on the server off the UI thread and reports the result to the caller as a
 * numeric code through the inherited sendMessage. doInBackground sends the ids given as the first
 * execute argument, and onPostExecute sorts the raw response into a code on the UI thread.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 删除商品异步任务
 */
public class DeleteProductAsyncTask extends PublicAsyncTask {

	public DeleteProductAsyncTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	/**
	 * Any exception here, such as a call with no argument, leaves result null, so onPostExecute
	 * reports code 0.
	 */
	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("productIds", param[0]);
			result = HttpUtil.getHttp("/ProductServer/Product/DeleteProduct", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			cancel(true);
			return;
		}
		try {
			JSONObject object = new JSONObject(result);
			// Only ResultCode "1000" sends 40 and any other code sends 171. A body that isn't
			// JSON, or has no ResultCode, ends in the catch and sends 0.
			if (object.getString("ResultCode").equals("1000")) {// 删除成功
				sendMessage(40, result, 0, 0);
			} else {
				sendMessage(171, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
			cancel(true);
		}
	}
}
