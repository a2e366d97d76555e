package com.teldelix.util;

/** What the last login left for signing requests: its token. */
public class SignCookie {
	private static String signToken;

	public static void setSignToken(String value) {
		signToken = value;
	}
}
