package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay plugin's pay screen, which no registry serves. It reaches no payment
 * service: it finishes at once with "pay_result" = "cancel", unless a test has set another answer.
 */
public class PayActivity extends Activity {
	/** The "pay_result" it gives ("success", "fail" or "cancel"); only tests change it. */
	public static String answer = "cancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", answer));
		finish();
	}
}
