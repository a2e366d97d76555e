package com.teldelix.util;

import android.content.Context;
import android.text.SpannableString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Text helpers for what users write. */
public class StringUtils {

	/** A message as the chat rows show it: each sign code (e.g. "[u+1f600]") back as its sign. */
	public static SpannableString getOrginSign(Context context, String text) {
		Matcher code = Pattern.compile("\\[u\\+([0-9a-f]+)\\]").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (code.find()) {
			String hex = code.group(1);
			int sign = hex.length() <= 6 ? Integer.parseInt(hex, 16) : -1;
			code.appendReplacement(sb, Matcher.quoteReplacement(Character.isValidCodePoint(sign)
					? new String(Character.toChars(sign)) : code.group()));
		}
		code.appendTail(sb);
		return new SpannableString(sb);
	}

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
