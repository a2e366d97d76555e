/*
 * Requests the group goods list with no parameters and sorts the reply by its JSON ResultCode
 * before notifying the Handler: "1000" gives code 240, any other value 241, and a null, empty or
 * non-JSON reply 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GetGroupGoodsTask extends PublicAsyncTask{
	
	private static final String TAG = "GetGroupGoodsTask";

	public GetGroupGoodsTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
	
		String res = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			res = HttpUtil.getHttp("/GroupServer/Group/GainGroupGoods",hm);
			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		
		return res;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jo = new JSONObject(result);
				// getString throws when ResultCode is absent, which also lands in the catch and
				// sends code 0 rather than 241.
				if (jo.getString("ResultCode").equals("1000")) {
					sendMessage(240,
							result, 0, 0);
				} else {
					sendMessage(241, result,
							0, 0);
				}
			} catch (Exception ex) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

	

}
