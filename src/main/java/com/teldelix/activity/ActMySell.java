/*
 * Shows the seller's orders as four tabbed pages, each a MySellFragment, in a ViewPager driven by
 * a PagerSlidingTabStrip. onCreate adds all four fragments to the pager's container and hides
 * them, so the custom adapter never creates or removes fragments and only shows or hides them.
 * Each pager update runs these show and hide calls in one transaction that finishUpdate commits.
 * The tab titles and badge numbers come from the title list built out of two parallel arrays. The
 * page listener then marks only the selected fragment as user-visible.
 */
package com.teldelix.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.bean.TabTitle;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ActMySell extends BaseActivity {
	private ViewPager mPager;
	private LinearLayout mBackBtn;
	private TextView mTopTitle;
	private FragmentTransaction fragmentTransaction;
	private PagerSlidingTabStrip mTabStrip;
	private MainFragmentPagerAdapter mAdapter;
	private TabPagerListener mTabPagerListener = new TabPagerListener();
	/**
	 * One fragment per tab, indexed by page position; getItem and onPageSelected both index into
	 * it, so its order must match titlec.
	 */
	List<MySellFragment> Fragment_list = new ArrayList<MySellFragment>();
	private List<TabTitle> title;
	private CharSequence[] titlec = { "待买家付款", "待品牌商发货", "待买家收货",
			"退货信息" };
	/**
	 * Badge numbers, paired by index with titlec in the loop that builds title.
	 */
	private int[] titlecValue = {1,5,10,0,1,0};
	/**
	 * Last selected page position, written by TabPagerListener.
	 */
	int index = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.layout_mybug, TypefaceHelper.FONT_NORMAL));
		mContext = this;
		// Each fragment gets its tab position 0 to 3, in the same order as the labels in titlec.
		Fragment_list.add(new MySellFragment(0,mContext));
		Fragment_list.add(new MySellFragment(1,mContext));
		Fragment_list.add(new MySellFragment(2,mContext));
		Fragment_list.add(new MySellFragment(3,mContext));

		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mTabStrip.setDividerColor(Color.parseColor("#E6E6E6"));
		mTabStrip.setTextSize(30);
		mTabStrip.setShouldExpand(true);
		mTabStrip.setUnderlineHeight(1);
		mTabStrip.setIndicatorHeight(4);
		mTabStrip.setIndicatorColor(Color.RED);
		mTabStrip.setSelectedTextColor(Color.RED);
		mTabStrip.setTabBackground(0);
		mTabStrip.setTextSingleLine(false);
		// Must be filled before setAdapter below, because getCount and getPageTitle read this
		// list; getCount returns 0 while it is null.
		title = new ArrayList<TabTitle>();
		int size = titlec.length;
		for (int i = 0; i < size; i++) {
			TabTitle tabTitle = new TabTitle();
			tabTitle.setTitle(titlec[i]);
			tabTitle.setTutleNumber(titlecValue[i]);
			title.add(tabTitle);
		}
		mPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new MainFragmentPagerAdapter();
		mPager.setAdapter(mAdapter);
		// Converts 4dp to pixels for the screen density, e.g. density 2.0 gives 8 pixels; the int
		// cast truncates any fraction.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		mPager.setPageMargin(pageMargin);
		// Registered on the tab strip rather than on the pager; onPageSelected then updates the
		// fragments' visibility hints.
		mTabStrip.setOnPageChangeListener(mTabPagerListener);
		mTabStrip.setViewPager(mPager);
		initTitleBar();
		FragmentManager fragmentManager = getSupportFragmentManager(); // 获取一个Fragment管理器
		fragmentTransaction = fragmentManager.beginTransaction();
		// Adds every fragment to the pager's container and hides it, so that instantiateItem and
		// destroyItem only need to toggle visibility.
		for (int i = 0; i < Fragment_list.size(); i++) {
			fragmentTransaction.add(R.id.pager, Fragment_list.get(i));
			fragmentTransaction.hide(Fragment_list.get(i));
		}
		fragmentTransaction.commit();
	}

	private void initTitleBar() {
		mTopTitle = (TextView) findViewById(R.id.tv_top_title);
		mBackBtn = (LinearLayout) findViewById(R.id.ll_back);
		mBackBtn.setVisibility(View.VISIBLE);
		mTopTitle.setVisibility(View.VISIBLE);
		mTopTitle.setText(getString(R.string.my_sell));
		mBackBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		finishWithAnim();
	}

	/**
	 * Serves the already added fragments as pages, hiding and showing them instead of attaching
	 * and detaching them.
	 */
	public class MainFragmentPagerAdapter extends PagerAdapter implements
			PagerSlidingTabStrip.TitleIconTabProvider2 {
		/**
		 * Opened lazily by instantiateItem or destroyItem and shared until finishUpdate commits it
		 * and resets it to null.
		 */
		private FragmentTransaction mCurTransaction = null;
		private FragmentManager mFragmentManager;
		/**
		 * Indexed by page position, so it covers positions 0 to 3.
		 */
		private final int[] icons = { R.drawable.shapes, R.drawable.details,
				R.drawable.paths, R.drawable.rotation };

		public MainFragmentPagerAdapter() {
			mFragmentManager = getSupportFragmentManager();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title.get(position).getTitle();
		}

		@Override
		public int getCount() {
			return title == null ? 0 : title.size();
		}

		@Override
		public int getPageIconResId2(int position) {
			return icons[position];
		}

		@Override
		public int getPageBadgeCount(int count) {
			// The argument is a page position; it returns the badge number stored for that tab.
			return title.get(count).getTutleNumber();
		}

		public Fragment getItem(int position) {
			return Fragment_list.get(position);
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Opens the transaction only once per update, so several hide and show calls share a
			// single commit.
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			// Hides rather than removes, so the fragment and its state stay in the manager.
			mCurTransaction.hide((Fragment) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			final Fragment f = getItem(position);
			mCurTransaction.show(f);
			return f;
		}

		@Override
		public void finishUpdate(View container) {
			if (mCurTransaction != null) {
				// commitAllowingStateLoss does not throw if the activity state is already saved,
				// and executePendingTransactions applies the change at once, before the pager
				// checks views.
				mCurTransaction.commitAllowingStateLoss();
				mCurTransaction = null;
				mFragmentManager.executePendingTransactions();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches an object when that fragment's root view is the pager child being
			// tested.
			return ((Fragment) object).getView() == view;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Nothing is saved, and restoreState ignores its input, so the pager keeps no state of its
		 * own.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	private class TabPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// For example, selecting position 2 sets the hints to false, false, true, false.
			index = position;
			for (int i = 0; i < Fragment_list.size(); i++) {
				Fragment_list.get(i).setUserVisibleHint(i == position);
			}
		}
	}

}
