package com.teldelix.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teldelix.R;

/** Image loader display options used by the screens. */
public class UILApplication {
	/** Corner radius in pixels for setOptions(int). */
	public static final int DEGREE_90 = 90;

	private static DisplayImageOptions.Builder builder(int placeholder) {
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565);
	}

	/** Plain options with the loading placeholder. */
	public static DisplayImageOptions setOptions() {
		return builder(R.drawable.loadb).build();
	}

	/** Rounded corners of the given radius in pixels. */
	public static DisplayImageOptions setOptions(int radius) {
		return builder(R.drawable.loadb).displayer(new RoundedBitmapDisplayer(radius)).build();
	}

	/** Plain options with the given drawable as the placeholder. */
	public static DisplayImageOptions setOptions2(int placeholder) {
		return builder(placeholder).build();
	}

	/** Plain options for a kind of picture (0 a cover, 4 a product); they share the loading placeholder. */
	public static DisplayImageOptions setOptionsDefaultType(int type) {
		return builder(R.drawable.loadb).build();
	}

	/** Plain options with the given placeholder (a store logo's). */
	public static DisplayImageOptions setMyShopCustomOptions2(int placeholder) {
		return builder(placeholder).build();
	}

	/** Corner radius in pixels of the category pictures. */
	public static final int DEGREE_180 = 180;
}
