package com.teldelix.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/** A row of dots under a ViewPager, one a page; the dot of the page shown is filled. */
public class CircleIndicator extends LinearLayout {
	private static final int DOT_DP = 6;

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/** Makes one dot a page of the pager's adapter and follows its page changes. */
	public void setViewPager(ViewPager viewPager) {
		removeAllViews();
		int size = (int) (DOT_DP * getResources().getDisplayMetrics().density);
		int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			addView(dot, params);
		}
		select(viewPager.getCurrentItem());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
	}

	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? 0xFFE53935 : 0x88FFFFFF);
			getChildAt(i).setBackgroundDrawable(dot);
			getChildAt(i).setSelected(i == position);
		}
	}
}
