package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

/**
 * 提交订单: params[0] is the order JSON the confirm screen builds; 208 = committed, with the
 * payment data, 209 = refused, with Message.
 */
public class CommitOrderTask extends FormPostTask {
	public CommitOrderTask(Context context, Handler handler) {
		super(context, handler, "/OrderServer/Order/CommitOrder", "data", 208, 209);
	}
}
