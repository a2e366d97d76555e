package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Alipay SDK's PayTask, which no registry serves. It reaches no payment service:
 * pay() answers that the payer cancelled (6001). Only test code (in this package, among the tests)
 * can set another answer.
 */
public class PayTask {
	static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";
	/** The answer of pay(); package-private, so that the app cannot change it. */
	static String answer = UNPAID;

	public PayTask(Activity activity) {
	}

	/** Takes the order text and answers "resultStatus={..};memo={..};result={..}". */
	public String pay(String payInfo) {
		Log.i("Alipay", "pay " + payInfo);
		return answer;
	}
}
