/*
 * Posts a caller-built question of type 1 about an article to the AddFaq endpoint. It adds the
 * store id and user name from shared preferences and reports any non-empty response.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;
import com.teldelix.util.SharedPreferencesUtil;

import java.util.HashMap;

public class AddFaqTask extends PublicAsyncTask {

	public AddFaqTask(Context context,Handler handler){
		mContext = context;
		mHandler = handler;
	}
	@Override
	protected String doInBackground(String... strings) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Needs six arguments, in this order: article id, tags, images, question, score,
			// isBuy. A shorter array throws and leaves result null.
			hm.put("articleid", strings[0]);
			hm.put("tags", strings[1]);
			hm.put("images", strings[2]);
			hm.put("question", strings[3]);
			hm.put("score", strings[4]);
			hm.put("type", "1");
			SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(mContext);
			hm.put("storeId", sp.getStringValue("storeid"));
			hm.put("userName", sp.getStringValue(" username"));
			hm.put("isBuy", strings[5]);
			result = HttpUtil.getHttp("/ProductServer/Product/AddFaq",hm);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A non-empty reply gives 2287 with the raw body; null or empty gives 0 with no payload.
		// Callers must inspect the body to detect server-side errors.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(2287, result, 0, 0);
		}
	}
}
