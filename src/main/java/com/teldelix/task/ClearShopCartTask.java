/*
 * Clears the whole shopping cart via FormPostTask; the null field means params are never read.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

/** 清空购物车: takes no params; 202 = cleared, 203 = failed. */
public class ClearShopCartTask extends FormPostTask {
	public ClearShopCartTask(Context context, Handler handler) {
		super(context, handler, "/ProductServer/ShopCart/ClearShopCart", null, 202, 203);
	}
}
