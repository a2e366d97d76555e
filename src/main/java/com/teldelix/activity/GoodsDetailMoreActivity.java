package com.teldelix.activity;

import com.teldelix.R;

/**
 * Shows the web page given in the "url" extra under a fixed title: a goods detail, a store or an
 * order's status page.
 */
public class GoodsDetailMoreActivity extends WebActivity {

	@Override
	protected String title() {
		return getString(R.string.goods_detail_more_title);
	}
}
