/*
 * Posts a shared order to the wish service at Contents.URL_WISH, built from ten positional
 * arguments. onPostExecute then maps the reply to a what code.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 分享购买成功商品到Wish平台
 * 
 */
public class ShareOrderAddTask extends PublicAsyncTask {

	public ShareOrderAddTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// execute must pass at least ten arguments in this order. Fewer throw
			// ArrayIndexOutOfBoundsException, which the catch takes, so result stays null.
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("shareOrderID", params[0]);
			hm.put("title", params[1]);
			hm.put("content", params[2]);
			hm.put("images", params[3]);
			hm.put("ownerID", params[4]);
			hm.put("ownerName", params[5]);
			hm.put("productID", params[6]);
			hm.put("productPic", params[7]);
			hm.put("productName", params[8]);
			hm.put("productPrice", params[9]);
			result = HttpUtil.getHttp(
					Contents.URL_WISH + "/api/ShareOrder/ShareOrderAdd", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {// 网络异常
			// A null result and a ResultCode other than "1000" both send 291, while "1000" sends
			// 290. Callers see the same code for no reply and for a refusal.
			sendMessage(291, result, 0, 0);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("ResultCode").equals("1000")) {
					// 成功
					sendMessage(290, result, 0, 0);
				} else {
					// 失败
					sendMessage(291, result, 0, 0);
				}
			} catch (Exception e) {
				// Invalid JSON or a missing ResultCode sends 0, but this branch still passes the
				// raw body rather than null.
				sendMessage(0, result, 0, 0);
			}
		}
	}
}
