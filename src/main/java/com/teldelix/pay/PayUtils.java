package com.teldelix.pay;

import android.app.AlertDialog;
import android.content.Context;

import com.teldelix.R;

import org.json.JSONObject;

/** Shows the outcome of a payment. */
public class PayUtils {

	/** status "1" is paid; info is the channel's text; json the GainPayInfo reply of the order. */
	public static void showPayCallBackDialog(Context context, String status, String info, String json) {
		String orderNo = "";
		try {
			orderNo = new JSONObject(json).getJSONObject("Data").getString("payOrdeNo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(context)
				.setTitle("1".equals(status) ? R.string.Pay_Success : R.string.Pay_Fail)
				.setMessage(info + "\n" + context.getString(R.string.Pay_OrderNo) + orderNo)
				.setPositiveButton(R.string.common_confirm, null).show();
	}
}
