/*
 * Fetches shared orders and reports by ResultCode: "1000" sends 282, any other code sends 283, and
 * a null or unparsable reply sends 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 查询分享订单
 * 
 */
public class GainUserShareOrderListTask extends PublicAsyncTask {

    public GainUserShareOrderListTask(Context context, Handler handler) {
	mContext = context;
	mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
	String resultString = null;
	try {
	    HashMap<String, Object> hashMap = new HashMap<String, Object>();
	    // Paging is fixed at page 1 with 20 entries, passed as Integer values rather than strings.
	    // Only the first 20 shared orders are ever requested, and execute arguments are ignored.
	    hashMap.put("pagesize", 20);
	    hashMap.put("pageindex", 1);
	    resultString = HttpUtil.getHttp(
		    "/OrderServer/Order/GainUserShareOrderList",
		    hashMap);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return resultString;
    }

    @Override
    protected void onPostExecute(String result) {
	if (result == null) {
	    sendMessage(0, null, 0, 0);
	} else {
	    try {
		JSONObject jObject = new JSONObject(result);
		if (jObject.getString("ResultCode").equals("1000")) {
		    sendMessage(282,
			    result, 0, 0);
		} else {
		    sendMessage(283,
			    result, 0, 0);
		}
	    } catch (Exception e) {
		sendMessage(0, null, 0, 0);
	    }
	}
    }
}
