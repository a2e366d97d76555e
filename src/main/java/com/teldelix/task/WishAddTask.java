/*
 * Creates a wish on the wish service from eleven positional arguments. Any non-null reply is
 * forwarded unparsed as code 267.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 添加心愿
 * 
 * 
 */
public class WishAddTask extends PublicAsyncTask {

	public WishAddTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// execute must supply params[0] to params[10] in the order the inline comments give.
			// Fewer throw inside the try and leave result null, so the handler gets 0.
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("wishTitle", params[0]);// 心愿标题
			hm.put("wishContent", params[1]);// 心愿内容
			hm.put("ownerID", params[2]);// 心愿拥有者id
			hm.put("ownerName", params[3]);// 心愿拥有者昵称
			hm.put("productID", params[4]);// 商品
			hm.put("productName", params[5]);// 商品名称
			hm.put("productPrice", params[6]);// 商品价格
			hm.put("images", params[7]);// 图片
			hm.put("productOldPrice", params[8]);// 商品原价
			hm.put("productImage", params[9]);// 产品图片
			hm.put("productDetailUrl", params[10]);// 产品详情url
			result = HttpUtil.getHttp(Contents.URL_WISH + "/api/Wish/WishAdd",
					hm);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// Only null sends 0. The body is not checked, so a server-side refusal still arrives as
		// 267.
		if (result == null) {// 网络异常
			sendMessage(0, null, 0, 0);
		} else {
			try {
				sendMessage(267, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
