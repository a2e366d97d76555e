package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

/**
 * 提交订单(V4): as CommitOrderTask, on the V4 path, whose reply Data also tells by status "3003"
 * that the picked cards paid the order in full.
 */
public class CommitOrderV4Task extends FormPostTask {
	public CommitOrderV4Task(Context context, Handler handler) {
		super(context, handler, "/OrderServer/Order/CommitOrderV4", "data", 208, 209);
	}
}
