package com.teldelix.pay;

/** The payment channels the app can hand an order to. */
public enum PayType {
	ALIPAY, UNIONPAY
}
