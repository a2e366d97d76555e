/*
 * Fetches the background settings of the store whose id is passed as the first execute argument.
 * It sends 272 with the raw reply when that reply is non-null, and 273 with no payload otherwise.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取店铺信息
 * 
 */
public class GainStoreInfoTask extends PublicAsyncTask
{
	/**
	 * The handler comes first here, the reverse of the argument order in the other task
	 * constructors.
	 */
	public GainStoreInfoTask(Handler handler, Context context)
	{
		mHandler = handler;
		mContext = context;
	}
	
	@Override
	protected String doInBackground(String... params)
	{
		String resultString = null;
		try
		{
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("storeid", params[0]);

			resultString = HttpUtil.getHttp("/StoreServer/StoreBackgroundSet/GainStoreInfo", hashMap);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return resultString;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		if (result != null)
		{
			sendMessage(272, result, 0, 0);
		}
		else
		{
			sendMessage(273, null, 0, 0);
		}
	}
}
