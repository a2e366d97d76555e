/*
 * Posts a fixed-form question about an article: type 2, no tags, no images, score 0 and isBuy 1.
 * The store id and user name come from shared preferences, and the task reports whether any
 * response came back.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;
import com.teldelix.util.SharedPreferencesUtil;

import java.util.HashMap;

public class AddFaq2Task extends PublicAsyncTask {

	public AddFaq2Task(Context context,Handler handler){
		mContext = context;
		mHandler = handler;
	}
	@Override
	protected String doInBackground(String... strings) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Needs two arguments: the article id, then the question text.
			hm.put("articleid", strings[0]);
			hm.put("tags", "");
			hm.put("images", "");
			hm.put("question", strings[1]);
			hm.put("score", "0");
			hm.put("type", "2");
			// The store id and user name are read when the task runs, so they reflect whatever is
			// stored at that moment.
			SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(mContext);
			hm.put("storeId", sp.getStringValue("storeid"));
			hm.put("userName", sp.getStringValue(" username"));
			hm.put("isBuy", "1");
			hm.put("questionType", "1001");
			result = HttpUtil.getHttp("/ProductServer/Product/AddFaq",hm);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Only emptiness is checked. Any non-empty body, including a server error reply, is passed
		// on as 2287; null or "" gives 0.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(2287, result, 0, 0);
		}
	}
}
