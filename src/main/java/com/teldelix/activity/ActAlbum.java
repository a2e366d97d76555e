/*
 * Pages through the local image paths the caller passes, one ImageView per page, and keeps the
 * toolbar title at "page/total". The activity listens to its own pager. The inner adapter reads
 * the same list for its page count and for each page's path, so the list must be set before the
 * adapter is attached.
 */
package com.teldelix.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldelix.R;
import com.teldelix.util.WeiDianConfig;

import java.util.ArrayList;

/**
 * Shows the picked photos (extra "image_list", local paths) one per page, starting at
 * "current_img_position"; the title counts the pages.
 */
public class ActAlbum extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ArrayList<String> mImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		mImages = getIntent().getStringArrayListExtra(WeiDianConfig.EXTRA_IMAGE_LIST);
		int position = getIntent().getIntExtra(WeiDianConfig.EXTRA_CURRENT_IMG_POSITION, 0);
		ViewPager pager = (ViewPager) findViewById(R.id.album_pager);
		pager.setAdapter(new AlbumAdapter());
		pager.addOnPageChangeListener(this);
		pager.setCurrentItem(position);
		// Called by hand because the pager reports no selection for the page it opens on when that
		// page is 0, so without this call the first title would be missing.
		onPageSelected(position);
	}

	@Override
	public void onPageSelected(int position) {
		// Shown 1-based: position 2 of 5 images gives "3/5".
		setToolBar((position + 1) + "/" + mImages.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class AlbumAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ActAlbum.this);
			// The list holds plain file paths, so the file scheme is added for the image loader.
			mImageLoader.displayImage("file://" + mImages.get(position), image);
			container.addView(image);
			// The view itself is the page key, which is why isViewFromObject compares by identity
			// and destroyItem casts the key back to a View.
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
