package com.teldelix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.teldelix.R;
import com.teldelix.adapter.GroupBuyPagerAdapter;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.MyViewPager;

import java.util.Arrays;

/**
 * Visitor mode (SplashActivity opens it when the saved login cannot be read): the brands by
 * category (VisitSearchFragment) and the visitor's orders by phone (VisitServiceFragment), as two
 * tabs like MainActivity's; a fragment loads when it gets the visible hint.
 */
public class MainVisitActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private MyViewPager mViewPager = null;
	private VisitSearchFragment mVisitSearchFragment;
	private VisitServiceFragment mVisitServiceFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = MainVisitActivity.this;
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.layout_main_visit, TypefaceHelper.FONT_NORMAL));
		mViewPager = (MyViewPager) findViewById(R.id.vPages);
		((RadioGroup) findViewById(R.id.bottom_group)).setOnCheckedChangeListener(this);
		// Both fragments go into the pager hidden; the adapter shows the current one.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		mVisitSearchFragment = (VisitSearchFragment) getSupportFragmentManager().findFragmentByTag("VisitSearch");
		mVisitServiceFragment = (VisitServiceFragment) getSupportFragmentManager().findFragmentByTag("VisitService");
		if (mVisitSearchFragment == null) {
			mVisitSearchFragment = new VisitSearchFragment();
			fragmentTransaction.add(R.id.vPages, mVisitSearchFragment, "VisitSearch");
		}
		if (mVisitServiceFragment == null) {
			mVisitServiceFragment = new VisitServiceFragment();
			fragmentTransaction.add(R.id.vPages, mVisitServiceFragment, "VisitService");
		}
		fragmentTransaction.hide(mVisitSearchFragment);
		fragmentTransaction.hide(mVisitServiceFragment);
		fragmentTransaction.commitAllowingStateLoss();
		mViewPager.setAdapter(new GroupBuyPagerAdapter(Arrays.<Fragment>asList(mVisitSearchFragment, mVisitServiceFragment),
				this, getSupportFragmentManager()));
	}

	/** The fragments have their views by now: the tab checked in the layout gets the visible hint. */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		onCheckedChanged(null, ((RadioGroup) findViewById(R.id.bottom_group)).getCheckedRadioButtonId());
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		boolean search = checkedId == R.id.visit_search_radio;
		mVisitSearchFragment.setUserVisibleHint(search);
		mVisitServiceFragment.setUserVisibleHint(!search);
		mViewPager.setCurrentItem(search ? 0 : 1);
	}
}
