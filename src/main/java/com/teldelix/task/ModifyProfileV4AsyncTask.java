/*
 * Submits the extended profile form and reports through the shared Handler. Thirteen fields are
 * taken from params 0 to 12 in a fixed order. A ResultCode of "1000" posts 96 with the raw reply
 * and any other code posts 1096. A null or unparsable reply posts 0 with no payload.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class ModifyProfileV4AsyncTask extends PublicAsyncTask {

	public ModifyProfileV4AsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// The param order is the contract with callers: a nickname passed second would be sent
			// as birthday. Fewer than thirteen values throws, which leaves result null.
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("nickname", params[0]);
			hm.put("birthday", params[1]);
			hm.put("weixin", params[2]);
			hm.put("note", params[3]);
			hm.put("marry", params[4]);
			hm.put("occupation", params[5]);
			hm.put("company", params[6]);
			hm.put("school", params[7]);
			hm.put("hb_movie", params[8]);
			hm.put("hb_music", params[9]);
			hm.put("hb_area", params[10]);
			hm.put("personaldesc", params[11]);
			hm.put("isopen", params[12]);

			result = HttpUtil.getHttp("/StoreServer/StoreMasterInfo/ModifyProfileV4", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				if (json.getString("ResultCode").equals("1000")) { // 成功
					sendMessage(96, result, 0, 0);
				} else { // 失败
					sendMessage(1096, result, 0, 0);
				}
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}
	}

}
