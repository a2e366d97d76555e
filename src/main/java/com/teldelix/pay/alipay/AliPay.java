package com.teldelix.pay.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.teldelix.pay.PayOrder;
import com.teldelix.pay.ZTEPayFactory;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay channel: hands the order to the Alipay SDK on a worker thread and sends its answer to the
 * handler as message 100, arg2 the result status (9000 = paid), obj the result text.
 */
public class AliPay extends ZTEPayFactory {

	@Override
	public void pay(final Activity activity, final WeakReference<Handler> mHandler, PayOrder orderInfo, boolean isDebug)
			throws Exception {
		final String payInfo = "out_trade_no=\"" + orderInfo.getOrderNo() + "\"&subject=\"" + orderInfo.getTitle()
				+ "\"&body=\"" + orderInfo.getRemark() + "\"&total_fee=\"" + orderInfo.getAmount() + "\"&notify_url=\""
				+ orderInfo.getBackUrl() + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(payInfo);
				Handler handler = mHandler == null ? null : mHandler.get();
				if (handler != null) {
					handler.sendMessage(handler.obtainMessage(100, 0, Integer.parseInt(field(result, "resultStatus")),
							field(result, "memo")));
				}
			}
		}).start();
	}

	/** The value of key={value} in the SDK's answer. */
	private static String field(String result, String key) {
		Matcher m = Pattern.compile(key + "=\\{([^}]*)\\}").matcher(result);
		return m.find() ? m.group(1) : "";
	}
}
