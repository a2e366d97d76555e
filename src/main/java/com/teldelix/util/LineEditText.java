/*
 * An EditText that hides its comment panel when the back key arrives before the input method sees
 * it. The panel is the view three parents above this field, and it is hidden only when its height
 * and screen position match the rules in dispatchKeyEventPreIme.
 */
package com.teldelix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class LineEditText extends EditText {
	private Paint mPaint;// 线条画笔
	private Context mcontext;

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
		// 初始化Paint
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.RED);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// The field is assumed to sit exactly three levels below the comment panel, so changing
		// the layout nesting changes which view gets hidden.
		View llComment = (View) getParent().getParent().getParent();
		Log.i("editor", "高度：" + ZteUtil.px2dip(mcontext, llComment.getHeight()));
		int[] location = new int[2];
		llComment.getLocationOnScreen(location);
		WindowManager wm = ((Activity) mcontext).getWindowManager();
		int height = wm.getDefaultDisplay().getHeight();
		// 返回键收起评论栏
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// A panel whose height converts to exactly 196 dp is never hidden by back.
			if (ZteUtil.px2dip(mcontext, llComment.getHeight()) != 196) {
				// For example, with a display height of 1920 and the panel top at 1800, the gap is
				// 120 px, and the panel is hidden only if 120 exceeds the pixel value of 57 dp.
				if ((height - location[1]) > ZteUtil.dip2px(mcontext, 57)) {
					llComment.setVisibility(View.GONE);
				}
			}
		}
		// The event is always passed on, so the default back handling still runs after the panel
		// is hidden.
		return super.dispatchKeyEventPreIme(event);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
