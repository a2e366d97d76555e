/*
 * Fetches product brands and categories with no parameters. Any non-null reply is sent as 70 with
 * its raw text, unchecked, and null sends 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取商品的品牌和分类
 * 
 */
public class GetBusinessTask extends PublicAsyncTask {

    public GetBusinessTask(Context context, Handler handler) {
	mContext = context;
	mHandler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
	String resultString = null;
	try {
	    HashMap<String, Object> hashMap = new HashMap<String, Object>();
	    resultString = HttpUtil.getHttp("/ProductServer/Product/GetBrandCategory", hashMap);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return resultString;
    }

    @Override
    protected void onPostExecute(String result) {
	super.onPostExecute(result);
	// Only null is tested, so an empty string still goes out as 70.
	if (result == null) {
	    sendMessage(0, null, 0, 0);
	} else {
		sendMessage(70, result, 0, 0);
	}
    }
}
