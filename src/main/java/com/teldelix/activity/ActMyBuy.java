/*
 * Builds one order fragment per title and joins a tab strip to a pager whose adapter serves those
 * fragments. When a tab is selected, the listener records its index and gives the visible hint
 * only to that fragment. The same index later picks which fragment receives a UnionPay result. The
 * back layout is the only view this screen registers for clicks, so a click closes it.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.adapter.GroupBuyPagerAdapter;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单: the buyer's orders in five tabs (MyBuyFragment 0-4), the buyer twin of ActMySell. Every
 * fragment is added hidden at once; the pager only shows and hides them.
 */
public class ActMyBuy extends BaseActivity {
	/**
	 * Request code that onActivityResult acts on; results with any other code only go to super.
	 */
	private static final int RESULT_UNIPAY = 10;
	private ViewPager mPager;
	private PagerSlidingTabStrip mTabStrip;
	/**
	 * Fragment i was built with index i and sits at tab position i, so the stored tab index picks
	 * the matching fragment.
	 */
	List<MyBuyFragment> Fragment_list = new ArrayList<MyBuyFragment>();
	private CharSequence[] titlec = { "待付款", "待发货", "待收货", "待评价", "退款/售后" };
	/**
	 * Stays 0, the first tab, until the strip reports a selection.
	 */
	int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.layout_mybug, TypefaceHelper.FONT_NORMAL));
		mContext = this;
		for (int i = 0; i < titlec.length; i++) {
			Fragment_list.add(new MyBuyFragment(i, mContext));
		}
		mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mTabStrip.setDividerColor(Color.parseColor("#E6E6E6"));
		mTabStrip.setTextSize(30);
		mTabStrip.setShouldExpand(true);
		mTabStrip.setIndicatorColor(Color.RED);
		mTabStrip.setSelectedTextColor(Color.RED);
		mPager = (ViewPager) findViewById(R.id.pager);
		// The title array also fixes the page count: its five entries gave five fragments above.
		mPager.setAdapter(new GroupBuyPagerAdapter(new ArrayList<Fragment>(Fragment_list), mContext, getSupportFragmentManager()) {
			@Override
			public CharSequence getPageTitle(int position) {
				return titlec[position];
			}
		});
		mTabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				index = position;
				for (int i = 0; i < Fragment_list.size(); i++) {
					Fragment_list.get(i).setUserVisibleHint(i == position);
				}
			}
		});
		mTabStrip.setViewPager(mPager);
		TextView mTopTitle = (TextView) findViewById(R.id.tv_top_title);
		LinearLayout mBackBtn = (LinearLayout) findViewById(R.id.ll_back);
		mBackBtn.setVisibility(View.VISIBLE);
		mTopTitle.setVisibility(View.VISIBLE);
		mTopTitle.setText(getString(R.string.my_buy));
		mBackBtn.setOnClickListener(this);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < Fragment_list.size(); i++) {
			// Each fragment is added to the pager container and hidden in one transaction,
			// committed once after all five are in.
			fragmentTransaction.add(R.id.pager, Fragment_list.get(i));
			fragmentTransaction.hide(Fragment_list.get(i));
		}
		fragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		finishWithAnim();
	}

	/** The UnionPay plugin answers here; its pay_result goes to the tab that started the payment. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent is ignored, so no pay_result is passed on.
		if (requestCode == RESULT_UNIPAY && data != null) {
			Fragment_list.get(index).runUnionPayCallBack(data.getStringExtra("pay_result"));
		}
	}
}
