package com.teldelix.activity;

/**
 * The refresh flags of the first page (the market tab, UmakrFragment): a product added to my
 * shop elsewhere is marked so that the page's list can show it as added.
 */
public class FirstPageFragment {
	/** Goods id of the last product whose state changed, and whether the page must reload it. */
	static String refreshGoodsId;
	static boolean needRefreshGoods;

	public static void setNeeRefreshGoods(String goodsId, boolean needRefresh) {
		refreshGoodsId = goodsId;
		needRefreshGoods = needRefresh;
	}
}
