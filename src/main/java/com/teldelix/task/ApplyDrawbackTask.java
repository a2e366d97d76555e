/*
 * Sends a return request whose whole payload is one pre-built data string. It forwards any
 * non-empty reply.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 *申请退货
 */
public class ApplyDrawbackTask extends PublicAsyncTask {

	public ApplyDrawbackTask(Context context,Handler handler){
		mContext =context;
		mHandler = handler;
	}
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String,Object> hm = new HashMap<String, Object>();
			// params[0] is sent unchanged as data; the caller builds its contents.
			hm.put("data", params[0]);
			result = HttpUtil.getHttp("/OrderServer/OrderFlow/ApplyDrawback", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null or empty reply gives 0. Otherwise the code is 295 with the raw body, and
		// ResultCode is not checked.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			return;
		}
		try {
			sendMessage(295, result, 0, 0);
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}

}
