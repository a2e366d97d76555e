package com.teldelix.util;

import java.util.Locale;

/** Time spans as the countdowns show them. */
public class TimeUtil {

	/** A span of milliseconds as HH:mm:ss (90061000 gives "25:01:01"). */
	public static String getTime(long millis) {
		long seconds = millis / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
