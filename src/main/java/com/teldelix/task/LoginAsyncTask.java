/*
 * Verifies a username and password against the store server off the main thread, then classifies
 * the JSON reply on the main thread. A ResultCode of "1000" posts 68 and any other code posts 69,
 * both carrying the raw reply. An empty reply or unparsable JSON posts 0 with no payload.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginAsyncTask extends PublicAsyncTask {

	public LoginAsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// execute must get the username first and the password second. With fewer than two
			// params this throws inside the try, result stays null and 0 is sent.
			hm.put("username",params[0]);
			hm.put("password",params[1]);
			result = HttpUtil.getHttp("/StoreServer/Store/VerifyAccount", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if(result==null || result.length()<1){
			sendMessage(0,null,0,0);
			return;
		}
		try{
			JSONObject json = new JSONObject(result);
			if(json.getString("ResultCode").equals("1000")){  //登陆成功
				sendMessage(68, result, 0, 0);
			}else{  //登录失败
				sendMessage(69, result, 0, 0);
			}
		}catch(Exception ex){
			sendMessage(0,null,0,0);
		}
	}
}
