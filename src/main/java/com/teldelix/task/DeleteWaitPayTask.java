/*
 * Closes an unpaid order on the server. onPreExecute shows a loading dialog on the UI thread,
 * doInBackground sends the order number given as the first execute argument, and onPostExecute
 * sends code 276 or 279 with the response, or shows a timeout toast.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.UiUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 关闭待付款订单异步任务
 */
public class DeleteWaitPayTask extends PublicAsyncTask {

	public DeleteWaitPayTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LoadingDialog.showProgressDialog(mContext);
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The server key is "orderno". Any exception here, such as a call with no argument,
			// leaves result null.
			map.put("orderno", params[0]);
			result = HttpUtil.getHttp("/OrderServer/Order/CloseOrder", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null means the request failed. An empty string passes this check, then fails JSON
		// parsing, so it also ends in the timeout toast.
		if (result == null) {
			UiUtils.ToastMessage(mContext, mContext.getString(R.string.common_network_timeout));
		} else {
			try {
				JSONObject object = new JSONObject(result);
				if (object.getString("ResultCode").equals("1000")) {// 获取成功
					sendMessage(276, result, 0, 0);
				} else {
					sendMessage(279, result, 0, 0);
				}
			} catch (Exception e) {
				UiUtils.ToastMessage(mContext, mContext.getString(R.string.common_network_timeout));
			}
		}
	}
}
