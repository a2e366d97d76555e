package com.teldelix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * A pull-to-refresh grid whose grid takes header views. A header fills a whole row, so with n
 * columns it takes the positions 0 to n-1 and the adapter's first item comes at position n.
 */
public class PullToRefreshGridViewHeaderAndFooter extends PullToRefreshAdapterViewBase<GridViewWithHeaderAndFooter> {

	public PullToRefreshGridViewHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
		GridViewWithHeaderAndFooter grid = new GridViewWithHeaderAndFooter(context, attrs);
		grid.setId(com.handmark.pulltorefresh.library.R.id.gridview);
		return grid;
	}
}
