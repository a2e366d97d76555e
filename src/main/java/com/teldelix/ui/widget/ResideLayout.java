package com.teldelix.ui.widget;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A side menu that the content slides off to the right from, shrinking as it goes (BaseResideLayout's
 * pane): the first child is the menu, the second the content.
 */
public class ResideLayout extends SlidingPaneLayout {

	public ResideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPanelSlideListener(new SimplePanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				float scale = 1 - 0.2f * slideOffset;
				panel.setScaleX(scale);
				panel.setScaleY(scale);
			}
		});
	}
}
