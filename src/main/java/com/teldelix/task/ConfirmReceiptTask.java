package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 确认收货: params[0] is the order number, sent as "suborderno" like the other order-flow calls.
 * Null sends 0; any body goes out as 209 unparsed, whose case in MyBuyFragment shows its Message.
 */
public class ConfirmReceiptTask extends PublicAsyncTask {

	public ConfirmReceiptTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("suborderno", params[0]);
			result = HttpUtil.getHttp("/OrderServer/OrderFlow/ConfirmReceipt", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(209, result, 0, 0);
		}
	}
}
