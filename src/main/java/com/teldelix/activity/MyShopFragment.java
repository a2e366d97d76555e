package com.teldelix.activity;

/**
 * The refresh flags of my shop tab (ShopFragment): raised where my goods change, so that the
 * tab reloads them when it shows again.
 */
public class MyShopFragment {
	static boolean needRefreshMyGoods;

	public static void setNeedRefreshMyGoods() {
		needRefreshMyGoods = true;
	}

	/** Raised where the shop itself changes (its logo). */
	static boolean needRefreshMyShop;

	public static void setNeedRefreshMyShop() {
		needRefreshMyShop = true;
	}
}
