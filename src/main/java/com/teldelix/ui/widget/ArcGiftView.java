package com.teldelix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The gift wall of the gift dialog: lays its shown children out evenly along the upper half of
 * an ellipse that fills the view, left to right.
 */
public class ArcGiftView extends FrameLayout {

	public ArcGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != GONE) {
				count++;
			}
		}
		int n = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			double angle = Math.PI * (count == 1 ? 0.5 : 1 - (double) n++ / (count - 1));
			int x = (int) ((right - left - w) / 2.0 * (1 + Math.cos(angle)));
			int y = (int) ((bottom - top - h) * (1 - Math.sin(angle)));
			child.layout(x, y, x + w, y + h);
		}
	}
}
