package com.teldelix.util;

import android.content.Context;
import android.text.SpannableString;

/** Text helpers of the message screens. */
public class StringUtils {

	/** A message's text as the chat rows show it. */
	public static SpannableString getOrginSign(Context context, String text) {
		return new SpannableString(text);
	}
}
