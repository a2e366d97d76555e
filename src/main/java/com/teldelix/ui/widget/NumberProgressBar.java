/*
 * Lets the platform draw a horizontal progress bar, then writes the current progress with a
 * percent sign, right-aligned inside the right padding.
 */
package com.teldelix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A horizontal bar that also shows its progress as a number, e.g. "40%". */
public class NumberProgressBar extends ProgressBar {
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 10);
		mTextPaint.setTextAlign(Paint.Align.RIGHT);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Ascent is negative, so this baseline centres the text vertically: height 40, ascent -12,
		// descent 3 gives (40+12-3)/2 = 24.5.
		canvas.drawText(getProgress() + "%", getWidth() - getPaddingRight(),
				(getHeight() - mTextPaint.ascent() - mTextPaint.descent()) / 2, mTextPaint);
	}
}
