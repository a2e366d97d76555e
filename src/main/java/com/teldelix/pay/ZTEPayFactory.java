package com.teldelix.pay;

import android.app.Activity;
import android.os.Handler;

import com.teldelix.pay.alipay.AliPay;
import com.teldelix.pay.unionpay.UnionPay;

import java.lang.ref.WeakReference;

/** A payment channel; getPay gives the one for a pay type. */
public abstract class ZTEPayFactory {

	public static ZTEPayFactory getPay(PayType type) {
		if (type == PayType.UNIONPAY) {
			return new UnionPay();
		}
		return new AliPay();
	}

	/** Hands the order to the channel; a result comes back on the handler or the activity's result. */
	public abstract void pay(Activity activity, WeakReference<Handler> mHandler, PayOrder orderInfo, boolean isDebug)
			throws Exception;
}
