/*
 * Fetches the store's address book and classifies the reply by ResultCode. "1000" sends 188, any
 * other code sends 189, and null, empty or unparsable text sends 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取地址列表
 * 
 */
public class GetAddressListTask extends PublicAsyncTask {

    public GetAddressListTask(Context context, Handler handler) {
	mContext = context;
	mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
	String resultString = null;
	try {
	    HashMap<String, Object> hashMap = new HashMap<String, Object>();

	    resultString = HttpUtil.getHttp(
		    "/StoreServer/Store/GainBook", hashMap);
	} catch (Exception e) {
	    e.printStackTrace();
	    // Besides the stack trace, the failure is logged at info level under tag "wh", and result
	    // stays null, so the code-0 branch follows.
	    Log.i("wh", "获取地址fail:" + e.toString());
	}
	return resultString;
    }

    @Override
    protected void onPostExecute(String result) {
	super.onPostExecute(result);
	// An empty string is rejected here before it can reach the JSON parser.
	if (TextUtils.isEmpty(result)) {
	    sendMessage(0, null, 0, 0);
	} else {
	    try {
		JSONObject jObject = new JSONObject(result);
		if (jObject.getString("ResultCode").equals("1000")) {
		    sendMessage(188, result,
			    0, 0);
		} else {
		    sendMessage(189, result, 0, 0);
		}
	    } catch (Exception e) {
		sendMessage(0, null, 0, 0);
	    }
	}
    }
}
