/*
 * Loads a page of wishes from /Wish/WishList and, on failure, shows a timeout toast instead of
 * notifying the handler.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.teldelix.R;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.UiUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 心愿
 * 
 * 
 */
public class WishNeedTask extends PublicAsyncTask {

	public WishNeedTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Page index, page size and owner id all come from the caller, unlike WishListTask's
			// fixed page size of 10.
			hm.put("pageIndex", params[0]);
			hm.put("pageSize", params[1]);
			hm.put("ownerID", params[2]);
			// The relative path /Wish/WishList is used without Contents.URL_WISH.
			result = HttpUtil.getHttp("/Wish/WishList", hm);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.e("handleMessage", "result===="+result);
		// An empty or null body shows the timeout toast through mContext and sends no message, so
		// the handler is not called.
		if (TextUtils.isEmpty(result)) {
			UiUtils.ToastMessage(mContext, mContext.getString(R.string.common_network_timeout));
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// "1000" sends 264 and any other code sends 265, the value WishListTask uses for
				// its first page. Parse errors also toast instead of sending.
				if (jsonObject.getString("ResultCode").equals("1000")) {
					// 成功
					sendMessage(264, result, 0, 0);
				} else {
					// 失败
					sendMessage(265, result, 0, 0);
				}
			} catch (Exception e) {
				UiUtils.ToastMessage(mContext, mContext.getString(R.string.common_network_timeout));
			}
		}
	}
}
