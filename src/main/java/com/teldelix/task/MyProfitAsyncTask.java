/*
 * Requests the store's profit figures with no parameters and forwards the reply unparsed. Any
 * non-null text goes to the Handler as message 28. A null result from a failed request goes as 0
 * with no payload.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class MyProfitAsyncTask extends PublicAsyncTask{
	
	public MyProfitAsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result=null;
		try{
			HashMap<String, Object> hm = new HashMap<String, Object>();
			
			result=HttpUtil.getHttp("/StoreServer/Store/MyProfit", hm);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(result==null){ //异常
			sendMessage(0,null,0,0);
		}else{ //获取收益成功
			sendMessage(28, result, 0, 0);
		}
	}

}
