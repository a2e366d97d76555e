package com.teldelix.util;

/** Text helpers for what users write. */
public class StringUtils {

	/**
	 * Writes each sign beyond the Basic Multilingual Plane (an emoji) as its code, e.g.
	 * "[u+1f600]", the form in which comments and messages are sent; other text stays as it is.
	 */
	public static String changeSign(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
			int sign = text.codePointAt(i);
			if (Character.isSupplementaryCodePoint(sign)) {
				sb.append("[u+").append(Integer.toHexString(sign)).append(']');
			} else {
				sb.appendCodePoint(sign);
			}
		}
		return sb.toString();
	}
}
