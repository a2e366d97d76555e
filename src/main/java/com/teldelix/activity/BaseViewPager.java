/*
 * Builds an image carousel inside a given container: a ViewPager with one ImageView per JSON entry
 * and a row of indicator dots across the bottom. initImgPager reads thumb_path from each entry,
 * loads it through the shared image loader over a placeholder, and keeps pages and dots in two
 * parallel structures indexed by page. Entries that fail to parse are skipped without leaving
 * gaps, and the activity's onPageSelected moves the checked dot to the selected page.
 */
package com.teldelix.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特殊申明：基类 imageloader 已经实例化 所以这里不再重复实例化
 * 
 */
public class BaseViewPager extends BaseActivity implements
		OnPageChangeListener {
	private ViewPager mViewPager;
	private ImageLoader mImageLoader;
	private List<View> mViews;
	private LinearLayout mRadioGroup;
	/**
	 * Only a loop temporary; each new dot is stored into mRadios as it is created.
	 */
	private ImageView mRadio;
	/**
	 * Parallel to mViews: slot i holds the dot for page i, so both must stay the same length.
	 */
	private ImageView[] mRadios;

	public void initImgPager(ViewGroup viewGroup, JSONArray imgArray) {
		mImageLoader = BaseActivity.mImageLoader;

		mViews = new ArrayList<View>();

		RelativeLayout content = new RelativeLayout(this);
		LayoutParams params = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		content.setLayoutParams(params);

		mViewPager = new ViewPager(this);
		android.view.ViewGroup.LayoutParams viewPagerLp = new android.view.ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mViewPager.setLayoutParams(viewPagerLp);
		content.addView(mViewPager);

		mRadioGroup = new LinearLayout(this);
		android.view.ViewGroup.LayoutParams radGroLp = new android.view.ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mRadioGroup.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		mRadioGroup.setLayoutParams(radGroLp);
		content.addView(mRadioGroup);

		// Sized for every entry; unused trailing slots are trimmed after the loop.
		int length = imgArray.length();
		mRadios = new ImageView[length];
		for (int i = 0; i < length; i++) {
			try {
				mRadio = new ImageView(this);

				// A non-object entry or one without thumb_path throws here, before anything is
				// stored, so that entry adds neither a page nor a dot.
				JSONObject mJSONObject = (JSONObject) imgArray.get(i);
				String imgUrl = mJSONObject.getString("thumb_path");

				// Indexed by mViews.size(), not i, so skipped entries leave no gap: with three
				// entries and the second bad, entries 0 and 2 fill slots 0 and 1.
				mRadios[mViews.size()] = mRadio;

				ImageView imageView = new ImageView(this);
				imageView.setImageResource(R.drawable.loadb);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				mImageLoader.displayImage(imgUrl, imageView);
				mViews.add(imageView);

				// The first entry that parses gets the checked dot, matching the page shown first.
				if (mViews.size() == 1) {
					mRadio.setImageResource(R.drawable.cb_checked);
				} else {
					mRadio.setImageResource(R.drawable.cb_uncheck);
				}

				mRadioGroup.addView(mRadio);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Drops the null slots left by skipped entries, e.g. length 3 becomes 2, so onPageSelected
		// never touches a null dot.
		mRadios = Arrays.copyOf(mRadios, mViews.size());

		viewGroup.addView(content);

		mViewPager.setAdapter(new RadioAdapter());
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Serves the prebuilt page views; each page's key object is the view itself, which is why
	 * isViewFromObject compares by identity.
	 */
	class RadioAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Guards calls made before initImgPager has created the list.
			if (mViews == null) {
				return 0;
			}
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int pos, Object object) {
			((ViewPager) container).removeView(mViews.get(pos));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pos) {

			((ViewPager) container).addView(mViews.get(pos));
			return mViews.get(pos);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		// Marks the selected dot checked and all others unchecked: with three dots and pos 1, dot
		// 1 is checked and dots 0 and 2 unchecked.
		int length = mRadios.length;
		for(int i = 0; i < length; i++){
			mRadios[pos].setImageResource(R.drawable.cb_checked);
			if(pos != i){
				mRadios[i].setImageResource(R.drawable.cb_uncheck);
			}
		}
	}

}
