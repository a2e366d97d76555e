package com.teldelix.ui.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/** The support library's FragmentTabHost, under the name the layouts use. */
public class FragmentTabHost2 extends FragmentTabHost {

	public FragmentTabHost2(Context context) {
		super(context);
	}

	public FragmentTabHost2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
