/*
 * Builds five star ImageViews in the constructor, all off, each sending its clicks to this view.
 * When clicks are enabled, a tap lights the stars up to the tapped one. It then hands the view's
 * tag and the score to the listener, so callers bind an object with setTag.
 */
package com.teldelix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldelix.R;

/** Five stars in a row; when clickable, tapping the n-th star rates n and tells the listener. */
public class RatingBarView extends LinearLayout implements View.OnClickListener {
	private static final int STARS = 5;
	/**
	 * Off by default: taps are ignored until setmClickable(true).
	 */
	private boolean mClickable = false;
	private OnRatingListener onRatingListener;

	public interface OnRatingListener {
		void onRating(Object bindObject, int ratingScore);
	}

	public RatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < STARS; i++) {
			ImageView star = new ImageView(context);
			star.setImageResource(R.drawable.star_off);
			star.setOnClickListener(this);
			addView(star);
		}
	}

	public void setmClickable(boolean clickable) {
		mClickable = clickable;
	}

	public void setOnRatingListener(OnRatingListener listener) {
		onRatingListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (!mClickable) {
			return;
		}
		// indexOfChild is zero-based; tapping the third star gives score 3.
		int score = indexOfChild(v) + 1;
		// Stars before the score are lit and the rest turned off; for example, score 3 lights
		// indexes 0–2.
		for (int i = 0; i < STARS; i++) {
			((ImageView) getChildAt(i)).setImageResource(i < score ? R.drawable.star_on : R.drawable.star_off);
		}
		if (onRatingListener != null) {
			// The tag is passed as is and is null if none was set.
			onRatingListener.onRating(getTag(), score);
		}
	}
}
