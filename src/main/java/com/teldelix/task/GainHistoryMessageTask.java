/*
 * Fetches one page of private-message history for a store on a background thread and reports the
 * outcome through sendMessage. doInBackground builds the query from three caller-supplied strings
 * and returns the raw response text. onPostExecute receives that text on the UI thread and sorts
 * it by the JSON "ResultCode" field: "1000" sends 2260, any other code sends 2261, and null or
 * unparsable text sends 0 with no payload.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取历史消息记录
 * 
 */
public class GainHistoryMessageTask extends PublicAsyncTask {

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param handler 句柄
	 */
	public GainHistoryMessageTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String resultString = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// execute must receive the store id, the page size and the history date, in that
			// order. Fewer than three strings throws ArrayIndexOutOfBoundsException, which the
			// catch turns into a null result and so a code-0 message.
			hashMap.put("toStoreId", params[0]);
			// The page index is fixed at 1, so every call requests the first page; params[1] only
			// sets how many items that page holds.
			hashMap.put("PageIndex", "1");
			hashMap.put("PageCount", params[1]);
			Date date = new Date();
			hashMap.put("historyDate", params[2]); 
			resultString = HttpUtil.getHttp("/PrivateMessage/PrivateMessageManager/"
					+ "GainHistoryMessage", hashMap); 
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
					sendMessage(2260, result,
							0, 0);
				} else {
					// 失败
					sendMessage(2261, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
