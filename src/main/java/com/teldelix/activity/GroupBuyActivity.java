/*
 * Hosts two pages in a ViewPager, the group-buy list (GroupGoodsFragment) and the user's own group
 * buys (MyGroupInfoFragment), with two text tabs above them. Tapping a tab moves the pager. When a
 * page is selected, TabPagerListener restyles the tabs and sets each fragment's user-visible hint.
 * initView also adds both fragments to the pager container with tags, hides the second and starts
 * a one-shot 50 ms timer whose handler selects the first page and styles its tab.
 */
package com.teldelix.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.adapter.GroupBuyPagerAdapter;
import com.teldelix.typeface.TypefaceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GroupBuyActivity extends BaseActivity {

	private TextView tvTogetherBuy;
	private TextView tvMyTogetherBuy;

	private ViewPager vPages;

	/** 当前展示视图的集合 */
	private List<Fragment> pagecontent;


	private final TabPagerListener mTabPagerListener = new TabPagerListener();
	/** ViewPager适配器 */
	private GroupBuyPagerAdapter mTabPagerAdapter;
	/** Fragment管理类 */
	private FragmentTransaction mFragmentTransaction;
	/** 拼团集合view */
	private GroupGoodsFragment mGroupBuyFragment;
	/** 我的拼团view */
	private MyGroupInfoFragment mMyGroupBuyFragment;
	/**
	 * The what value the delayed message carries; the handler acts only on this value.
	 */
	private static int WAITING_TIMEOUT_MESSAGE = 1;
	/**
	 * Delay in milliseconds before the first page is selected.
	 */
	private static long WAITING_TIMEOUT = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.activity_togetherbuy, TypefaceHelper.FONT_BOLD));

		initView();
		initValue();
	}

	private void initValue() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a delayed selection that is still pending, then resets the tabs to the first-tab
		// style.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		tabSelectedStateChange(R.id.tv_togetherbuy);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}


	private void initTitleBar() {

		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(getString(R.string.title_group_buy));
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		// Clicks on the back area reach onClick, which calls onBackPressed.
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	private void initView() {
		pagecontent = new ArrayList<Fragment>();
		initTitleBar();

		tvTogetherBuy = (TextView) findViewById(R.id.tv_togetherbuy);
		tvTogetherBuy.setOnClickListener(this);
		tvMyTogetherBuy = (TextView) findViewById(R.id.tv_mytogetherbuy);
		tvMyTogetherBuy.setOnClickListener(this);
		vPages = (ViewPager) findViewById(R.id.vPages);
		// Both fragments are kept in fields so onPageSelected can set their visible hints; list
		// order makes them page 0 and page 1.
		mGroupBuyFragment = new GroupGoodsFragment();
		mMyGroupBuyFragment = new MyGroupInfoFragment();
		pagecontent.add(mGroupBuyFragment);
		pagecontent.add(mMyGroupBuyFragment);
		mTabPagerAdapter = new GroupBuyPagerAdapter(pagecontent, this
				, getSupportFragmentManager());
		vPages.setAdapter(mTabPagerAdapter);
		vPages.setOnPageChangeListener(mTabPagerListener);
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Fragments the system restored are dropped, so only the ones added below are shown.
		removeRestoredFragments(getSupportFragmentManager(), mFragmentTransaction, "groupbuy", "mygroupbuy");
		mFragmentTransaction.add(R.id.vPages, mGroupBuyFragment, "groupbuy");
		mFragmentTransaction.add(R.id.vPages, mMyGroupBuyFragment, "mygroupbuy");
		// Only the first fragment starts visible.
		mFragmentTransaction.hide(mMyGroupBuyFragment);
		mFragmentTransaction.commit();
		startTimer();
	}


	/**
	 * 选中某个Tab的状态更新
	 *
	 * @param iSelectId
	 *            选择所属ID
	 */
	private void tabSelectedStateChange(int iSelectId) {
		// Any id other than the two tab labels leaves the styling unchanged.
		switch (iSelectId) {
			case R.id.tv_togetherbuy:
				//设置字体为白色
				tvTogetherBuy.setTextColor(Color.WHITE);
				tvMyTogetherBuy.setTextColor(Color.BLACK);

				tvTogetherBuy
						.setBackgroundResource(R.drawable.ic_groupbuy_selected);
				tvMyTogetherBuy
						.setBackgroundResource(R.drawable.ic_mygroupbuy_unselected);
				break;
			case R.id.tv_mytogetherbuy://我的拼团

				tvTogetherBuy.setTextColor(Color.BLACK);
				tvMyTogetherBuy.setTextColor(Color.WHITE);

				tvTogetherBuy.setBackgroundResource(R.drawable.ic_groupbuy_unselected);
				tvMyTogetherBuy.setBackgroundResource(R.drawable.ic_mygroupbuy_selected);

				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Tab taps only move the pager; the tab styling follows through
		// TabPagerListener.onPageSelected.
		switch (v.getId()) {
			case R.id.tv_togetherbuy:
				vPages.setCurrentItem(0);
				break;
			case R.id.tv_mytogetherbuy:
				vPages.setCurrentItem(1);
				break;
			case R.id.ll_back:
				onBackPressed();
				break;

			default:
				break;
		}
	}

	/***
	 * 切换拼团广场和我的拼团
	 */
	private class TabPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			// Exactly one fragment gets a true visible hint; positions other than 0 and 1 change
			// nothing.
			if (position == 0) {
				tabSelectedStateChange(R.id.tv_togetherbuy);
				mGroupBuyFragment.setUserVisibleHint(true);
				mMyGroupBuyFragment.setUserVisibleHint(false);
			} else if (position == 1) {
				tabSelectedStateChange(R.id.tv_mytogetherbuy);
				mGroupBuyFragment.setUserVisibleHint(false);
				mMyGroupBuyFragment.setUserVisibleHint(true);
			}
		}
	}

	/**
	 * Description:初始化页面显示的延时定时器
	 */
	private Timer timer = null;
	/**
	 * 启动延时设置
	 */
	public void startTimer() {
		// Cancelling an earlier timer keeps only one delayed selection pending.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// Created on the main thread when called from initView, so initSelPosition runs there
		// rather than on the Timer's own thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WAITING_TIMEOUT_MESSAGE) {
					initSelPosition();
				}
			}

		};
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = WAITING_TIMEOUT_MESSAGE;
				handler.sendMessage(message);

			}
		};
		// Runs once after WAITING_TIMEOUT, not repeatedly.
		timer.schedule(task, WAITING_TIMEOUT);
	}

	private void initSelPosition() {
		this.getIntent();

		// 拼团集合
		vPages.setCurrentItem(0);
		// Styles the first tab directly instead of relying on the page-change listener, which
		// setCurrentItem(0) may not reach when page 0 is already current.
		tabSelectedStateChange(R.id.tv_togetherbuy);

	}
}
