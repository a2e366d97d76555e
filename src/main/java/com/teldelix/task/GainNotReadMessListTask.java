/*
 * Fetches the list of unread private messages with no parameters. Unlike most sibling tasks, a
 * failed request or unparsable reply is not reported through sendMessage. onPostExecute closes the
 * loading dialog and shows the network-timeout toast instead, so sendMessage only ever sends 2262
 * for ResultCode "1000" or 2263 for any other code.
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
 * 获取未读消息列表
 * 
 */
public class GainNotReadMessListTask extends PublicAsyncTask {

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param handler 句柄
	 */
	public GainNotReadMessListTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String resultString = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>(); 
			resultString = HttpUtil.getHttp("/PrivateMessage/PrivateMessageManager/GainNotReadMessageList", hashMap); 
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return resultString;
	}

	@Override
	protected void onPostExecute(String result) {
		// Dismissed before any branching so the dialog closes on every outcome, including both
		// toast paths.
		LoadingDialog.dismissProgressDialog();
		if (result == null) {
			UiUtils.ToastMessage(mContext,
					mContext.getString(R.string.common_network_timeout));
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("ResultCode").equals("1000")) {
					// 成功
					sendMessage(2262, result,
							0, 0);
				} else {
					// 失败
					sendMessage(2263, result, 0, 0);
				}
			} catch (Exception e) {
				UiUtils.ToastMessage(mContext,
						mContext.getString(R.string.common_network_timeout));
			}
		}
	}
	
	

}
