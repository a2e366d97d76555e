package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Baidu Mobile Statistics (page-visit counting), which no registry serves. It sends
 * nothing anywhere: the start and end of a page visit are only logged.
 */
public class StatService {

	public static void onResume(Context context) {
		Log.i("StatService", "page start: " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i("StatService", "page end: " + context.getClass().getSimpleName());
	}

	/** A fragment page's visit (ContentFragment). */
	public static void onResume(android.support.v4.app.Fragment fragment) {
		Log.i("StatService", "page start: " + fragment.getClass().getSimpleName());
	}

	public static void onPause(android.support.v4.app.Fragment fragment) {
		Log.i("StatService", "page end: " + fragment.getClass().getSimpleName());
	}
}
