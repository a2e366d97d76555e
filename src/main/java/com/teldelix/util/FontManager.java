package com.teldelix.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.teldelix.typeface.TypefaceHelper;

/** Sets a font from assets on one view or on a whole view tree. */
public class FontManager {

	public static void setFont(View view, Context context, String font) {
		TypefaceHelper.getInstance().setTypeface(view, font);
	}

	public static void changeFonts(ViewGroup root, Context context, String font) {
		TypefaceHelper.getInstance().setTypeface(root, font);
	}
}
