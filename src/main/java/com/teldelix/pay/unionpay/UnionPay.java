/*
 * Starts a UnionPay payment for an order. It passes the order's transaction number and a
 * server-mode string, chosen by the debug flag, to UPPayAssistEx.startPayByJAR, which launches
 * PayActivity.
 */
package com.teldelix.pay.unionpay;

import android.app.Activity;
import android.os.Handler;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.teldelix.pay.PayOrder;
import com.teldelix.pay.ZTEPayFactory;

import java.lang.ref.WeakReference;

public class UnionPay extends ZTEPayFactory {



	@Override
	public void pay(Activity activity, WeakReference<Handler> mHandler,
			PayOrder orderInfo, boolean isDebug) throws Exception {
		
		String tn = orderInfo.getTn();
		// When isDebug is true the mode is "01"; when it is false the mode is "00".
		String serverMode = isDebug ? "01" : "00";
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,
                tn, serverMode);
	}
	
}
