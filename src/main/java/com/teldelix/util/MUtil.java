package com.teldelix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Date and time helpers. */
public class MUtil {

	/** Seconds since the epoch, as sent in the "timestamp" field. */
	public static String getTimeStamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** yyyy-MM-dd of the given time in milliseconds. */
	public static String getStringDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** yyyy-MM-dd of the given time in milliseconds, as the report requests send it. */
	public static String getStringTime(long time) {
		return getStringDate(time);
	}

	/** Parses a date in the given pattern; null if it does not parse. */
	public static Date strDate2ObjDate(String pattern, String date) {
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** yyyy-MM of now, the month the wallet's month profit shows. */
	public static String getStringMonth() {
		return new SimpleDateFormat("yyyy-MM").format(new Date());
	}
}
