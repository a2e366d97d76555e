package com.teldelix.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.List;

/**
 * Fragment pages (group buys, visitor mode, my purchases). The screen adds the fragments to the pager itself; this
 * adapter only shows the page the pager asks for and hides the one it lets go.
 */
public class GroupBuyPagerAdapter extends PagerAdapter {
	private final List<Fragment> fragments;
	private final FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction = null;

	public GroupBuyPagerAdapter(List<Fragment> fragments, Context context, FragmentManager fragmentManager) {
		this.fragments = fragments;
		mFragmentManager = fragmentManager;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		Fragment fragment = fragments.get(position);
		mCurTransaction.show(fragment);
		return fragment;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		mCurTransaction.hide((Fragment) object);
	}

	@Override
	public void finishUpdate(View container) {
		if (mCurTransaction != null) {
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
