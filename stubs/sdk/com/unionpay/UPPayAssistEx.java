package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment plugin's entry, which no registry serves. Like the plugin it
 * opens the pay activity for a result; the stand-in PayActivity answers unpaid.
 */
public class UPPayAssistEx {
	public static final int PLUGIN_VALID = 0;

	/** Opens payActivity for the trade number tn; its result carries "pay_result". */
	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn,
			String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, 10);
		return PLUGIN_VALID;
	}
}
