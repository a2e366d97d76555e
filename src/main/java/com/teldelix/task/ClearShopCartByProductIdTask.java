package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

/** 删除购物车中选中的商品: params[0] is the cart row ids, "12,34"; 200 = deleted, 201 = failed. */
public class ClearShopCartByProductIdTask extends FormPostTask {
	public ClearShopCartByProductIdTask(Context context, Handler handler) {
		super(context, handler, "/ProductServer/ShopCart/ClearShopCartByProductId", "productId", 200, 201);
	}
}
