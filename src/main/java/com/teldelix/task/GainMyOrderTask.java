/*
 * Loads a page of orders filtered by status, then closes the shared loading dialog and forwards
 * the reply. No JSON check is made: any non-null text is sent as 2279 and null sends 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.dialog.LoadingDialog;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 我的订单
 * 
 */

public class GainMyOrderTask extends PublicAsyncTask {

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param handler 句柄
	 */
	public GainMyOrderTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String resultString = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// params must be the page index, the page size and the order status in that order.
			// Passing fewer than three throws inside the try, leaving the result null and
			// producing the code-0 message.
			hashMap.put("pageindex", params[0]);
			hashMap.put("pagesize", params[1]);
			hashMap.put("orderStatus", params[2]);
			resultString = HttpUtil.getHttp("/OrderServer/Order/GainOrderList", hashMap); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultString;
	}

	@Override
	protected void onPostExecute(String result) {
		LoadingDialog.dismissProgressDialog();
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				sendMessage(2279, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
