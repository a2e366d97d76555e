/*
 * Uploads a photos value to the store's personal-image endpoint. It maps the reply's ResultCode to
 * a success or failure message code.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class AddPersonalImageTask extends PublicAsyncTask {

	public AddPersonalImageTask(Context context,Handler handler){
		mContext = context;
		mHandler = handler;
	}
	@Override
	protected String doInBackground(String... strings) {

		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// strings[0] is passed through unchanged as photos, in whatever format the caller
			// builds.
			hm.put("photos", strings[0]);
			result = HttpUtil.getHttp("/StoreServer/Store/AddPersonalImage", hm);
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
			// "1000" gives 284 and any other code gives 285, both with the raw JSON. Null,
			// unparseable or code-less replies give 0 with no payload.
			if(resultCode.equals("1000")){
				sendMessage(284, result, 0, 0);
			}else{
				
				sendMessage(285, result, 0, 0);
			} 
		}catch(Exception e){ 
			sendMessage(0, null, 0, 0);
			return;
		}
	}
}
