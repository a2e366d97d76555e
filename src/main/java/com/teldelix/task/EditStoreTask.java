/*
 * Updates store settings from six positional execute arguments. Any non-empty response goes to the
 * handler as code 37 without its ResultCode being read, so the receiver has to check success
 * itself.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 编辑店铺异步任务
 */
public class EditStoreTask extends PublicAsyncTask {

	public EditStoreTask(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The order is storeName, StoreLogo, weixinNum, themeId, isShowPhoneNo, otherContacts,
			// all sent as strings. Fewer than six arguments throws and leaves result null.
			map.put("storeName", param[0]);
			map.put("StoreLogo", param[1]);
			map.put("weixinNum", param[2]);
			map.put("themeId", param[3]);
			map.put("isShowPhoneNo", param[4]);
			map.put("otherContacts", param[5]);
			result = HttpUtil.getHttp("/StoreServer/Store/EditStore", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// TextUtils.isEmpty treats null and "" alike, and both send code 0.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			cancel(true);
			return;
		}
		sendMessage(37, result, 0, 0);
	}
}
