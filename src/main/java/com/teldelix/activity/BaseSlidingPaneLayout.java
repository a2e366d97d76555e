/*
 * Sets up a SlidingPaneLayout with a MenuFragment in the slidingpane_menu container and animates
 * both panes as it slides. initSlidingPaneLayout must run before the open and close helpers, which
 * dereference the stored layout. While sliding, the content group gains equal top and bottom
 * margins up to a tenth of the screen height, and the menu view grows, fades in and slides in from
 * the left.
 */
package com.teldelix.activity;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.teldelix.R;

public class BaseSlidingPaneLayout extends BaseActivity implements View.OnClickListener {

	private SlidingPaneLayout mSlidingPaneLayout;
	private DisplayMetrics displayMetrics = new DisplayMetrics(); // 屏幕宽高，用于计算动画值
	/**
	 * A tenth of the screen height in pixels, e.g. 1920 gives 192; the largest top and bottom
	 * margin of the content.
	 */
	private int maxMargin = 0;
	private MenuFragment mMenuFragment;

	public void initSlidingPaneLayout(final ViewGroup viewGroup,
			SlidingPaneLayout slidingLayout) {
		mSlidingPaneLayout = slidingLayout;
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		mMenuFragment = new MenuFragment();
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		mFragmentTransaction.replace(R.id.slidingpane_menu, mMenuFragment);
		mFragmentTransaction.commit();

		maxMargin = displayMetrics.heightPixels / 10;
		mSlidingPaneLayout.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// Scales linearly with the open fraction: with maxMargin 192, slideOffset 0.5
				// gives 96 px.
				int contentMargin = (int) (maxMargin * slideOffset);
				Log.e("contentMargin", "====contentMargin====  "
						+ contentMargin);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(0, contentMargin, 0, contentMargin);
				viewGroup.setLayoutParams(params);
				

				// Float maths since slideOffset is float: with 192 and 1920, offset 0 gives 0.8,
				// offset 0.5 gives 0.9 and offset 1 gives 1.0.
				float scale = 1 - 2 * (1 - slideOffset) * maxMargin
						/ displayMetrics.heightPixels;
				mMenuFragment.getCurrentView().setScaleX(scale);
				mMenuFragment.getCurrentView().setScaleY(scale);
				// Pivot at the left edge and vertical middle, so the menu shrinks toward its left
				// centre.
				mMenuFragment.getCurrentView().setPivotX(0);
				mMenuFragment.getCurrentView().setPivotY(
						displayMetrics.heightPixels / 2);

				mMenuFragment.getCurrentView().setAlpha(slideOffset);
				// Runs from -100 px when closed to 0 when fully open.
				mMenuFragment.getCurrentView()
						.setTranslationX(-100 + 100 * slideOffset);
			}

			@Override
			public void onPanelOpened(View panel) {

			}

			@Override
			public void onPanelClosed(View panel) {
			}
		});
	}

	public void openSlidingPaneLayout() {
		this.mSlidingPaneLayout.openPane();
	}

	public void closeSlidingPaneLayout() {
		if (mSlidingPaneLayout.isOpen()) {
			this.mSlidingPaneLayout.closePane();
		}
	}

	public boolean isOpenSlidingPaneLayout() {
		// An uninitialized layout reports as open (true) instead of throwing.
		if (null == this.mSlidingPaneLayout) {
			return true;
		}
		return this.mSlidingPaneLayout.isOpen();
	}

	public SlidingPaneLayout getSlidingPaneLayout() {
		return this.mSlidingPaneLayout;
	}

}
