package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

/**
 * Asks for the store's turnover per day; the reply goes to the handler as 22 (1022 when empty, 0
 * when the request failed).
 */
public class DailyTuenoverAsyncTask extends DailyOrderAsyncTask {

	public DailyTuenoverAsyncTask(Context context, Handler handler) {
		super(context, handler, "/ReportServer/Report/GainDailyTurnover", 22);
	}
}
