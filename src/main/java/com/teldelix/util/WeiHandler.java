package com.teldelix.util;

import android.content.Context;
import android.util.Log;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Crash handler: writes an uncaught exception's stack trace to a log file in the app's home folder,
 * then hands it on to the handler that was installed before.
 */
public class WeiHandler implements Thread.UncaughtExceptionHandler {
	private static final WeiHandler INSTANCE = new WeiHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private WeiHandler() {
	}

	public static WeiHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String name = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		try (PrintWriter out = new PrintWriter(new FileWriter(Contents.HOME_DIR + "crash-" + name + ".log"))) {
			ex.printStackTrace(out);
		} catch (Exception e) {
			Log.e("WeiHandler", "crash log not written", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
