/*
 * Asks the server whether store sign-in is complete and reports the answer on the owner's Handler.
 * A non-empty reply is posted as message 2281 with the raw text. An empty reply, or a failed
 * request, posts 0 with no payload.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class IsCheckinsAsyncTask extends PublicAsyncTask{
	public IsCheckinsAsyncTask(Context context,Handler handler){
		mContext=context;
		mHandler = handler;
	}
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// No parameters are sent, so any values passed to execute are ignored.
			result = HttpUtil.getHttp("/StoreServer/StoreSign/IsSignComplate",map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(TextUtils.isEmpty(result)){
			sendMessage(0,null,0,0);
		}else{
			sendMessage(2281, result, 0, 0);
		}
	}
	
}
