/*
 * Backs a ViewPager carousel that looks endless: it reports Integer.MAX_VALUE pages and maps each
 * page position onto a small fixed list of views by modulo. Because one view serves many page
 * positions, mViewPositions records which page last attached each view. A late destroy call for an
 * older position therefore leaves a reused view in place.
 */
package com.teldelix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过pagerAdapter循环复用已有的View实现轮播的效果，不用在刚开始的时候就创建大量View
 */
public class ScrollMessageAdapter extends PagerAdapter {
	private List<View> mScrollWishViews;
	/**
	 * The page position each view was last added for.
	 */
	private final Map<View, Integer> mViewPositions = new HashMap<View, Integer>();
	
	public ScrollMessageAdapter(List<View> scrollWishViews) {
		mScrollWishViews = scrollWishViews;
	}


	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// For example, with 3 views, position 7 uses view 1. The list must be non-empty, or the
		// modulo divides by zero and throws.
		int newPosition = position % mScrollWishViews.size();
		// The view may still sit in the container from an earlier position. Adding a view that
		// already has a parent throws IllegalStateException, so it is removed first.
		if (mScrollWishViews.get(newPosition).getParent() != null) {
			container.removeView(mScrollWishViews.get(newPosition));
		}
		container.addView(mScrollWishViews.get(newPosition));
		mViewPositions.put(mScrollWishViews.get(newPosition), position);
		return mScrollWishViews.get(newPosition);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int newPosition = position % mScrollWishViews.size();
		Integer attachedPosition = mViewPositions.get(mScrollWishViews.get(newPosition));
		// The view is removed only if no newer position has claimed it. For example, with 3 views,
		// if view 0 was re-added for position 3, the map holds 3, and destroying position 0 leaves
		// it attached.
		if (attachedPosition == null || attachedPosition == position) {
			container.removeView(mScrollWishViews.get(newPosition));
		}
	}
}
