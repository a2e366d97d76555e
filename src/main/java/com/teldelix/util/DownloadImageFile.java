package com.teldelix.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.teldelix.R;

/** Loads a network image, scaled down to a size, into an ImageView. */
public class DownloadImageFile {
	private int mWidth;
	private int mHeight;
	private boolean mRounded = false;
	/** Loads the image again from the network rather than from the caches. */
	public boolean reflash_tag = false;
	/** Shows the shop-logo placeholder, instead of the plain one, while loading and on failure. */
	public boolean storelogo_tag = false;

	public DownloadImageFile(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public void setRoundedTag(boolean rounded) {
		mRounded = rounded;
	}

	/**
	 * Loads url into view. loadingView, when given, shows while the image loads. With checkTag the
	 * image is set only while the view's tag still is this url (list rows are reused).
	 */
	public void loadimage(final ImageView view, final String url, final View loadingView, final boolean checkTag) {
		int placeholder = storelogo_tag ? R.drawable.jys_logo : R.drawable.loadb;
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(!reflash_tag)
				.cacheOnDisk(!reflash_tag).bitmapConfig(Bitmap.Config.RGB_565);
		view.setImageResource(placeholder);
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().loadImage(url, new ImageSize(mWidth, mHeight), options.build(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
				if (checkTag && !url.equals(view.getTag())) {
					done();
					return;
				}
				if (mRounded) {
					new RoundedBitmapDisplayer(mWidth / 10).display(bitmap, new ImageViewAware(view), LoadedFrom.NETWORK);
				} else {
					view.setImageBitmap(bitmap);
				}
				done();
			}

			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
				done();
			}

			private void done() {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		});
	}

	/** A loader at the default size of a shop logo. */
	public DownloadImageFile() {
		this(200, 200);
	}

	/** Loads url into view; loadingView, when given, shows while the image loads. */
	public void loadimage(View loadingView, String url, ImageView view) {
		loadimage(view, url, loadingView, false);
	}
}
