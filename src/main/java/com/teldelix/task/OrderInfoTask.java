/*
 * Loads one order's details by the order number in params[0] and hands the raw reply to the
 * Handler as message 235. Nothing is parsed here, so a server error reply still arrives as 235;
 * only a null result posts 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class OrderInfoTask extends PublicAsyncTask{

	public OrderInfoTask(Context context, Handler handler) {
		mContext =  context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result=null;
		try{
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("orderNo",params[0]); //订单编号
			/**    请求订单详细信息**/
			result=HttpUtil.getHttp("/OrderServer/Order/GainOrder", hm);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(result==null){ //异常
			sendMessage(0,null,0,0);
		}else{
			sendMessage(235, result, 0, 0);
		}
	}
}
