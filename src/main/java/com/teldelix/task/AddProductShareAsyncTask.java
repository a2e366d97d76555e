/*
 * Records a product share with store, product, integral and rebate details. It then posts a
 * message to mHandler directly rather than through sendMessage.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 创建产品分享
 */
public class AddProductShareAsyncTask extends PublicAsyncTask {

	public AddProductShareAsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... strings) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("storeid", strings[0]);// 店铺ID
			hm.put("productid", strings[1]);// 产品ID
			hm.put("integralid", strings[2]);// 积分ID
			hm.put("rebates", strings[3]);// 返利积分
			hm.put("sharetype", strings[4]);// 分享类型
			result = HttpUtil.getHttp("/ProductServer/Product/AddProductShare", hm);

		} catch (Exception e1) {

		}

		// Exceptions are swallowed without logging, so a thrown request or too few arguments
		// leaves result null. onPostExecute then reports that as failure.
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = mHandler.obtainMessage();
		// Null gives 63 and anything else gives 62; the result string is attached in both cases.
		// The delay of 0 queues the message for the handler's next turn.
		if (null == result) {
			msg.what = 63;
		} else {
			msg.what = 62;
		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		mHandler.sendMessageDelayed(msg, 0);
	}
}
