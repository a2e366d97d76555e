package com.teldelix.util;

import android.content.Context;
import android.widget.Toast;

/** Small screen helpers. */
public class UiUtils {

	/** Shows the text as a short toast. */
	public static void ToastMessage(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
