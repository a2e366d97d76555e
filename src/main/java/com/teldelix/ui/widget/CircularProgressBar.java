/*
 * Draws a faint full ring and, over it, a yellow arc covering progress percent of a turn, with the
 * title and a smaller subtitle centred inside. animateProgressTo runs a ValueAnimator whose every
 * step stores the value, passes it to the listener and redraws. onDraw therefore always paints the
 * latest step. The text setters just store their string and redraw.
 */
package com.teldelix.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise to a percentage, with a title and a smaller subtitle in its middle.
 * The fill is animated from one percentage to another.
 */
public class CircularProgressBar extends View {
	/** Told of an animated fill's start, every step and its end. */
	public interface ProgressAnimationListener {
		void onAnimationStart();

		void onAnimationProgress(int progress);

		void onAnimationFinish();
	}

	/**
	 * Percent of the ring filled; it is assigned only in the animator's update step and stays 0
	 * until an animation runs.
	 */
	private int progress;
	/**
	 * Title and subtitle start empty rather than null, so a ring drawn before either setter runs
	 * shows no text.
	 */
	private String title = "";
	private String subTitle = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ring = new RectF();

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitle(String title) {
		this.title = title;
		invalidate();
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
		invalidate();
	}

	/** Fills the ring from start to end percent over a second and a half. */
	public void animateProgressTo(int start, int end, final ProgressAnimationListener listener) {
		// Every callback calls the listener unconditionally, so it must not be null. The duration
		// is fixed, so 0→100 and 90→100 both take 1500 ms.
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.setDuration(1500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The value is stored before the listener hears of it, so the listener and the
				// next draw see the same number.
				progress = (Integer) animation.getAnimatedValue();
				listener.onAnimationProgress(progress);
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationFinish();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float stroke = 8 * density;
		// The shorter side minus one stroke width leaves half a stroke of room on each side. For
		// example, 200×300 px at density 2 gives stroke 16 and size 184, so the ring's box spans x
		// 8–192 and y 58–242.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		ring.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0x55FFFFFF);
		canvas.drawArc(ring, 0, 360, false, paint);
		paint.setColor(Color.YELLOW);
		// -90° starts the arc at twelve o'clock; for example, progress 25 sweeps 90° clockwise to
		// three o'clock.
		canvas.drawArc(ring, -90, 360 * progress / 100f, false, paint);
		// The one paint is reused, so it goes back to FILL before the text is drawn.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(size / 5);
		// The baseline sits at the view's centre, so the title, a fifth of the ring's size tall,
		// stands just above the middle.
		canvas.drawText(title, getWidth() / 2f, getHeight() / 2f, paint);
		paint.setTextSize(size / 10);
		canvas.drawText(subTitle, getWidth() / 2f, getHeight() / 2f + size / 6, paint);
	}
}
