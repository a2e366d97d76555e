package com.teldelix.util;

import android.content.Context;

/** What the last login left for signing requests: its token. */
public class SignCookie {
	private static String signToken;

	public static void setSignToken(String value) {
		signToken = value;
	}

	/** Drops a value kept in the app's preference file. */
	public static void removeSharedPreferences(Context context, String key) {
		context.getSharedPreferences("teldelix", Context.MODE_PRIVATE).edit().remove(key).apply();
	}

	// For the start (LoginStatusUtil): whether a login holds, its reply and its store id.
	private static boolean sign;
	private static String signResult;
	private static String userID;

	public static void setSign(boolean value) {
		sign = value;
	}

	public static void setSignResult(String value) {
		signResult = value;
	}

	public static void setUserID(String value) {
		userID = value;
	}
}
