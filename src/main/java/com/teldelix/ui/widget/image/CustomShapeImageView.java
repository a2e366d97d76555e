package com.teldelix.ui.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that shows its picture cut to a circle, as used for store logos and user
 * portraits.
 */
public class CustomShapeImageView extends ImageView {
	private final Path mClip = new Path();

	public CustomShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle fits the view's content area, inside its padding.
		float left = getPaddingLeft(), top = getPaddingTop();
		float width = getWidth() - left - getPaddingRight();
		float height = getHeight() - top - getPaddingBottom();
		mClip.reset();
		mClip.addCircle(left + width / 2, top + height / 2, Math.min(width, height) / 2, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}

	public CustomShapeImageView(Context context) {
		super(context);
	}
}
