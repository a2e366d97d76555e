/*
 * Fetches one page of FAQ entries for an article, with the filter, page index and mode fixed at
 * construction rather than passed to execute. The mode picks which pair of message codes
 * onPostExecute uses, so the receiving Handler can tell an initial load from a refresh.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetFaqListByArticleIdTask extends PublicAsyncTask {

	public GetFaqListByArticleIdTask(Context context, Handler handler,
			int pageIndex, int orderStatus, int type, String productid) {
		mContext = context;
		mHandler = handler;
		// Field initializers run before this constructor body, so these values replace the zero
		// defaults declared below.
		this.pageindex = pageIndex;
		this.orderStatus = orderStatus;
		this.mType = type;
		mProductId = productid;

	}

	public static final int TYPE_INIT = 0;
	public static final int TYPE_REFRESH = 1;
	int pageindex = 0;
	int orderStatus = 0;
	int mType = 0;
	/**
	 * Each request asks for 10 entries.
	 */
	int pagesize = 10;
	private String mProductId;

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {

			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("articleid", mProductId);
			hm.put("type", "1");
			// The constructor's orderStatus is sent as the pjtype filter; type is always "1".
			hm.put("pjtype", orderStatus);
			hm.put("pageindex", pageindex);
			hm.put("pagesize", pagesize);
			result = HttpUtil.getHttp(
					"/ProductServer/Product/GetFaqListByArticleId", hm);

		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.e("GetFaqListByArticleIdTask", "result：   " + result);
		Log.e("GetFaqListByArticleIdTask", "==========mType：   " + mType);
		// With mType 0, a null or empty reply sends 0 and text sends 12; with mType 1 they are 67
		// and 66. Any other mode sends no message at all.
		if (TextUtils.isEmpty(result)) {
			if (mType == TYPE_INIT) {
				sendMessage(0, null, 0, 0);
			} else if (mType == TYPE_REFRESH) {
				sendMessage(67,
						null, 0, 0);

			}
		} else {
			if (mType == TYPE_INIT) {
				sendMessage(12, result, 0, 0);
			} else if (mType == TYPE_REFRESH) {
				sendMessage(66,
						result, 0, 0);
			}
		}
	}
}
