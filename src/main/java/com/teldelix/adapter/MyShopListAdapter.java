package com.teldelix.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The rows of my shop's goods list; here the row a list shows when it has nothing: an "add"
 * block with its text, or the empty-goods block.
 */
public class MyShopListAdapter {

	/** The parts of the empty row (view_shop_good_null). */
	public static class ShopGoodNullView {
		public LinearLayout ll_null_add;
		public LinearLayout ll_null;
		public TextView tv_add_info;
	}
}
