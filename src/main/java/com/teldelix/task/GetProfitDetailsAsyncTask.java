/*
 * Requests one page of profit details, at most 50 rows, optionally filtered by month. On success
 * the handler gets message 101 for the first page and 102 for any later page. Message 0 signals
 * that no response came back.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class GetProfitDetailsAsyncTask extends PublicAsyncTask {
	
	private final int MAX_PAGESIZE = 50;
	/**
	 * Holds the page number parsed from params[0] in the background step; onPostExecute reads it
	 * to pick the message. It stays 1 when params[0] is null.
	 */
	int page = 1;

	public GetProfitDetailsAsyncTask(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			if (params[0] != null) {
				hashMap.put("pageindex", params[0]);
				// A non-numeric page string throws here after pageindex is already in the map, so
				// result stays null and the task reports 0. Example: "3" gives page 3, and a reply
				// then posts message 102.
				page = Integer.parseInt(params[0]);
			}
			if (params[1] != null) { hashMap.put("month", params[1]); } 
			hashMap.put("pagesize", MAX_PAGESIZE);
			
			result = HttpUtil.getHttp("/StoreServer/Store/MyProfitDetails", hashMap);
			
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	@Override	
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		System.out.println("result=" + result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			if (page == 1) {
				sendMessage(101, result, 0, 0);
			} else {
				sendMessage(102, result, 0, 0);
			}
			
		}
	}

}
