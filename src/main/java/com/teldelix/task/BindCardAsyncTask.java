/*
 * Binds a shopping card by card id and password. It forwards any non-empty reply through
 * sendMessage.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 绑定购物卡
 * 
 *
 */
public class BindCardAsyncTask extends PublicAsyncTask {

	public BindCardAsyncTask(Context context,Handler handler){
		mContext = context;
		mHandler = handler;
	}
	
	@Override
	protected String doInBackground(String... params) {
		
		String result = null;
		try {
			HashMap<String, Object>  hm =new HashMap<String, Object>();
			// params[0] is the card id and params[1] is its password.
			hm.put("cardid", params[0]);
			hm.put("cardpass", params[1]);
			result = HttpUtil.getHttp("/ShoppingCardServer/ShoppingCard/BindCard", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		try{
			// Null or empty gives 0. Otherwise the code is 224 with the raw body, and ResultCode
			// is not checked.
			if(result == null || result.length() < 1){
				sendMessage(0, null, 0, 0);
			}else{
				sendMessage(224, result, 0, 0);
			}
		}catch(Exception e){
			sendMessage(0, null, 0, 0);
		}
	}
}
