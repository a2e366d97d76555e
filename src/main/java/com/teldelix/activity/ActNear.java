/*
 * Store lookup screen with two tabs inside a FragmentTabHost2, each backed by a fragment class.
 * The parallel arrays mFragments, mTabDrawables and mTabTitles are indexed by tab position, and
 * getBottomView builds each tab's indicator from them.
 */
package com.teldelix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.ui.widget.FragmentTabHost2;

public class ActNear extends BaseActivity {
	private FragmentTabHost2 mTabHost;
	/**
	 * The loop in initView runs over this array's length, so the drawable and title arrays need at
	 * least as many entries.
	 */
	private Class<?> mFragments[] = { ShopAllFragment.class,
			ShopNearFragment.class };
	private int mTabDrawables[] = { R.drawable.near_radio_group_left,
			R.drawable.near_radio_group_right };
	private String mTabTitles[] = { "全部", "附近" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,
				R.layout.fragment_wishwall, TypefaceHelper.FONT_NORMAL));
		setToolBar("门店查询");
		initView();
	}

	private void initView() {
		mTabHost = (FragmentTabHost2) findViewById(android.R.id.tabhost);
		// setup must run before addTab; the tab content goes into realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);

		for (int i = 0; i < mFragments.length; i++) {
			Bundle b = new Bundle();
			// Tab i is tagged with its index as a string ("0", "1") and receives a bundle whose
			// "key" is "Simple0" or "Simple1".
			b.putString("key", "Simple" + i);
			mTabHost.addTab(
					mTabHost.newTabSpec(String.valueOf(i)).setIndicator(
							getBottomView(i)), mFragments[i], b);
		}
	}

	/**
	 * Inflates the indicator for tab i, with its label and background taken from the same index.
	 */
	View getBottomView(int i) {
		View view = View.inflate(this, R.layout.tabspec_item, null);
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(mTabTitles[i]);
		textView.setBackgroundResource(mTabDrawables[i]);
		return view;
	}

}
