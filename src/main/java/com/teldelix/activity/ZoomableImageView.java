/*
 * An image view that a pinch zooms. It starts fit-centered, and on the first scale step it copies
 * the fitted matrix and switches to MATRIX mode, so the zoom builds on the image as it was shown.
 * mScale tracks the total zoom relative to that fitted view and is kept between 1 and 4.
 */
package com.teldelix.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view of the preview pages that a pinch zooms (1x to 4x, about the fingers' focus).
 */
public class ZoomableImageView extends ImageView {
	private final Matrix mMatrix = new Matrix();
	private float mScale = 1f;
	private final ScaleGestureDetector mDetector;

	public ZoomableImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The target scale is clamped, then divided by the current one to get this step's
				// factor. For example, mScale 3.5 times a gesture factor of 1.5 gives 5.25, which
				// is clamped to 4, so the factor is 4 / 3.5, about 1.143.
				float factor = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor())) / mScale;
				mScale *= factor;
				if (getScaleType() != ScaleType.MATRIX) {
					// Starts from the fitted matrix so the image does not jump when the scale type
					// changes.
					mMatrix.set(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
				}
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		// Returning true for every event lets the detector receive the whole gesture.
		return true;
	}
}
