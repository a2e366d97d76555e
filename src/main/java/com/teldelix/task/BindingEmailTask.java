/*
 * Changes the store's email address. It posts the outcome directly to the handler given in the
 * constructor.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 更换邮箱
 */
public class BindingEmailTask extends PublicAsyncTask {

	private Context mContext = null;
	/**
	 * Set from the constructor; onPostExecute obtains and sends its message through this handler.
	 */
	private Handler mHandler = null;

	public BindingEmailTask(Context context, Handler handler) {

		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... strings) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// strings[0] is the new email. Exceptions are dropped without logging, leaving result
			// null.
			hm.put("email", strings[0]);
			result = HttpUtil.getHttp("/StoreServer/StoreSet/ChangeEmail", hm);

		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		Message msg = mHandler.obtainMessage();
		// Null gives 0 and anything else gives 99, with the result attached.
		if (null == result) {
			msg.what = 0;
		} else {
			msg.what = 99;
		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		mHandler.sendMessageDelayed(msg, 0);
	}
}
