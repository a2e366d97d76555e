package com.teldelix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

/**
 * An expandable list whose groups open and close with a short fade of their children. Its adapter
 * must extend AnimatedExpandableListAdapter and give its children through getRealChildView and
 * getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {
	private static final int DURATION = 200;

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Opens the group; its children fade in as they are shown. */
	public void expandGroupWithAnimation(int groupPos) {
		AnimatedExpandableListAdapter adapter = (AnimatedExpandableListAdapter) getExpandableListAdapter();
		adapter.fadingIn.add(groupPos);
		expandGroup(groupPos);
	}

	/** Fades out the shown children of the group, then closes it. */
	public void collapseGroupWithAnimation(final int groupPos) {
		for (int i = 0; i < getChildCount(); i++) {
			long position = getExpandableListPosition(getFirstVisiblePosition() + i);
			if (getPackedPositionType(position) == PACKED_POSITION_TYPE_CHILD
					&& getPackedPositionGroup(position) == groupPos) {
				getChildAt(i).startAnimation(fade(1, 0));
			}
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				collapseGroup(groupPos);
			}
		}, DURATION);
	}

	private static AlphaAnimation fade(float from, float to) {
		AlphaAnimation animation = new AlphaAnimation(from, to);
		animation.setDuration(DURATION);
		animation.setFillAfter(from > to);
		return animation;
	}

	/** Adapter of an AnimatedExpandableListView: the list asks it for the real children. */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
		private final Set<Integer> fadingIn = new HashSet<Integer>();

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View child = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			// A recycled row may still hold the faded-out state of a closed group.
			child.clearAnimation();
			if (fadingIn.contains(groupPosition)) {
				child.startAnimation(fade(0, 1));
				if (isLastChild) {
					fadingIn.remove(groupPosition);
				}
			}
			return child;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
