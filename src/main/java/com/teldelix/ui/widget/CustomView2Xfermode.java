package com.teldelix.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round sign-in button of the points screen: its background is drawn into a disc with a
 * PorterDuff SRC_IN transfer mode, so the corners stay clear.
 */
public class CustomView2Xfermode extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomView2Xfermode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth(), height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		Bitmap layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas layerCanvas = new Canvas(layer);
		mPaint.setXfermode(null);
		mPaint.setColor(Color.BLACK);
		layerCanvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, mPaint);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		mPaint.setColor(isPressed() ? 0xFFC62828 : 0xFFE53935);
		layerCanvas.drawRect(0, 0, width, height, mPaint);
		canvas.drawBitmap(layer, 0, 0, null);
		layer.recycle();
	}
}
