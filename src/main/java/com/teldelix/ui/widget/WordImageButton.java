package com.teldelix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** An ImageButton that writes its word (its content description) over its plain placeholder picture. */
public class WordImageButton extends ImageButton {
	private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

	public WordImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		// a dark edge keeps the white word readable on light and dark pictures alike
		paint.setShadowLayer(2 * getResources().getDisplayMetrics().density, 0, 0, Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		StaticLayout word = new StaticLayout(getContentDescription(), paint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1, 0, false);
		canvas.save();
		canvas.translate(0, (getHeight() - word.getHeight()) / 2f);
		word.draw(canvas);
		canvas.restore();
	}
}
