package com.teldelix.typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Applies the app's two fonts from assets to text views: inflates a layout with its texts set in
 * a font, or sets the font on a view and everything below it. Fonts are loaded once and kept.
 */
public class TypefaceHelper {
	public static final String FONT_NORMAL = "fonts/xiyuan.ttf";
	public static final String FONT_BOLD = "fonts/zhunyuan.ttf";

	private static TypefaceHelper instance;
	private final Context mContext;
	private final HashMap<String, Typeface> mFonts = new HashMap<String, Typeface>();

	private TypefaceHelper(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized void initialize(Context context) {
		instance = new TypefaceHelper(context);
	}

	public static synchronized void destroy() {
		instance = null;
	}

	public static TypefaceHelper getInstance() {
		return instance;
	}

	public Typeface getTypeface(String font) {
		Typeface typeface = mFonts.get(font);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(mContext.getAssets(), font);
			mFonts.put(font, typeface);
		}
		return typeface;
	}

	/** Inflates the layout and sets the font on its texts; the result goes to setContentView. */
	public View setTypeface(Context context, int layout, String font) {
		return setTypeface(LayoutInflater.from(context).inflate(layout, null), font);
	}

	/** Sets the font on the view, or on every text view below it; a null view is left alone. */
	public <V extends View> V setTypeface(V view, String font) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(getTypeface(font));
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setTypeface(group.getChildAt(i), font);
			}
		}
		return view;
	}

	/** Sets the font on a support fragment's view, once it has one. */
	public void supportSetTypeface(Fragment fragment, String font) {
		setTypeface(fragment.getView(), font);
	}

	/** Inflates the layout for the parent, without adding it, and sets the font on its texts. */
	public View setTypeface(Context context, int layout, ViewGroup parent, String font) {
		return setTypeface(LayoutInflater.from(context).inflate(layout, parent, false), font);
	}
}
