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
			code.appendReplacement(sb, new String(Character.toChars(Integer.parseInt(code.group(1), 16))));
		}
		code.appendTail(sb);
		return new SpannableString(sb);
	}
}
