/*
 * Loads a page of one owner's wishes from the wish service. The page index decides whether the
 * reply is sent as a first page or a later one.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 心愿列表
 * 
 * 
 */
public class WishListTask extends PublicAsyncTask {
	/**
	 * Fixed page size sent as pageSize; nothing in this class changes it.
	 */
	int page = 10;// 每页条数
	/**
	 * Copied from params[0] in doInBackground and read in onPostExecute to choose the code. It
	 * keeps "1" if reading params[0] throws before the copy.
	 */
	String pageIndex = "1";// 页数

	public WishListTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			pageIndex = params[0];
			hm.put("pageIndex", params[0]);
			hm.put("pageSize", page);
			hm.put("ownerID", params[1]);
			result = HttpUtil.getHttp(Contents.URL_WISH + "/api/Wish/WishList",
					hm);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {// 网络异常
			sendMessage(0, null, 0, 0);
		} else {
			try {
				// "1" sends 265, and any other value such as "2" sends 276. A null pageIndex
				// throws here, and the catch sends 0.
				if (pageIndex.equals("1")) {// 第一页
					sendMessage(265, result, 0, 0);
				} else {
					sendMessage(276, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}
}
