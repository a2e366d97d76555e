/*
 * Sends an activity check for a mobile number and a product list in the background. It then sorts
 * the JSON reply by its ResultCode and reports the outcome through sendMessage.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ActivityCheckTask extends PublicAsyncTask {

	 public ActivityCheckTask(Context context,Handler handler){
			mContext = context;
			mHandler = handler;
		}
	@Override
	protected String doInBackground(String... strings) {

		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Needs at least three arguments, in this order: activity id, mobile, products. A
			// shorter array throws inside the try and leaves result null.
			hm.put("ActivityId", strings[0]);
			hm.put("Mobile", strings[1]);
			hm.put("Products", strings[2]);
			// This request goes to the base Contents.ACTIVITY_URL_HTTP with a trailing true flag,
			// rather than through HttpUtil.getHttp.
			result = HttpUtil.getHttpWithUrl(Contents.ACTIVITY_URL_HTTP,"/ActivitiesCheck/ActivityCheck", hm, true);
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null result, from a failed or thrown request, is reported as code 0 with no payload.
		if (result == null) {
			sendMessage(0, null, 0, 0);
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			String resultCode = json.getString("ResultCode");
			// ResultCode "1000" gives 218 and any other code gives 219. Both carry the raw JSON,
			// so the receiver can read the details.
			if(resultCode.equals("1000")){
				sendMessage(218, result, 0, 0);
			}else{
				
				sendMessage(219, result, 0, 0);
			} 
		}catch(Exception e){ 
			sendMessage(0, null, 0, 0);
			return;
		}
	}
}
