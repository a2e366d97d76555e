/*
 * Asks the private-message service for a store's messages relative to a caller-given current date,
 * and routes the reply by ResultCode. "1000" sends 2264, any other code sends 2265, and null or
 * unparsable text sends 0 with no payload.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取最新消息（新开启消息时）
 * 
 */
public class GainNewStoreMessageTask extends PublicAsyncTask {

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param handler 句柄
	 */
	public GainNewStoreMessageTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String resultString = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// params[0] is the store id and params[1] the current date string, which is sent
			// exactly as given, with no formatting here; a missing second argument throws and
			// yields a null result.
			hashMap.put("toStoreId", params[0]);
			hashMap.put("currentDate", params[1]);
			System.out.println("currDate="+params[1]);
			resultString = HttpUtil.getHttp("/PrivateMessage/PrivateMessageManager/"
					+ "GainNewStoreMessage", hashMap); 
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return resultString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("ResultCode").equals("1000")) {
					// 成功
					sendMessage(2264, result,
							0, 0);
				} else {
					// 失败
					sendMessage(2265, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
	
	

}
