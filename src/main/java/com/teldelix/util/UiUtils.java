package com.teldelix.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;
import android.widget.Toast;

/** Small screen helpers. */
public class UiUtils {

	/** Shows the text as a short toast. */
	public static void ToastMessage(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** Shows the text with the part from start to end (its label) in a smaller size. */
	public static void SpannableText(TextView view, String text, int start, int end) {
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new RelativeSizeSpan(0.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(spannable);
	}

	/** Shows the text as a toast of the duration (Toast.LENGTH_SHORT or LENGTH_LONG). */
	public static void ToastMessage(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/** Shows the string resource as a short toast. */
	public static void ToastMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** Density-independent pixels to pixels, rounded. */
	public static int dip2px(Context context, float dip) {
		return ZteUtil.dip2px(context, dip);
	}

	/** Whether the text is a bank card number: 16 to 19 digits. */
	public static boolean isBankNumber(String text) {
		return text != null && text.matches("\\d{16,19}");
	}
}
