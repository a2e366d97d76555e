package com.alipay.sdk.app;

/** Test code alone sets the Alipay stand-in's answer: paid, or back to unpaid (cancelled). */
public final class AlipayAnswer {
	private AlipayAnswer() {
	}

	public static void pay(boolean paid) {
		PayTask.answer = paid ? "resultStatus={9000};memo={支付成功};result={}" : PayTask.UNPAID;
	}
}
