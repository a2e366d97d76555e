package com.teldelix.util;

/** What the last login left for signing requests: whether it succeeded, its reply, id and token. */
public class SignCookie {
	private static boolean sign;
	private static String signResult;
	private static String userID;
	private static String signToken;

	public static void setSign(boolean value) {
		sign = value;
	}

	public static void setSignResult(String value) {
		signResult = value;
	}

	public static void setUserID(String value) {
		userID = value;
	}

	public static void setSignToken(String value) {
		signToken = value;
	}
}
