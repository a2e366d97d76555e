package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

/**
 * Asks for the visits to the store per day; the reply goes to the handler as 21 (1021 when empty,
 * 0 when the request failed).
 */
public class DailyVisitAsyncTask extends DailyOrderAsyncTask {

	public DailyVisitAsyncTask(Context context, Handler handler) {
		super(context, handler, "/ReportServer/Report/GainDailyVisit", 21);
	}
}
