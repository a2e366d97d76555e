/*
 * Submits an image URL as the store's new background image. It reports success or failure based on
 * the reply's ResultCode.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class AddLocalImageTask extends PublicAsyncTask {

	public AddLocalImageTask(Context context,Handler handler){
		mContext = context;
		mHandler = handler;
	}
	@Override
	protected String doInBackground(String... strings) {

		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// strings[0] is the image URL, sent to the server as imgurl.
			hm.put("imgurl", strings[0]);
			result = HttpUtil.getHttp("/StoreServer/StoreBackgroundSet/UploadSetNewBackImg", hm);
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			String resultCode = json.getString("ResultCode");
			// Only "1000" gives 2302. Any other code is sent as 0 with the JSON attached, which
			// separates it from a network or parse failure, where the payload is null.
			if(resultCode.equals("1000")){
				sendMessage(2302, result, 0, 0);
			}else{
				
				sendMessage(0, result, 0, 0);
			} 
		}catch(Exception e){ 
			sendMessage(0, null, 0, 0);
			return;
		}
	}
}
