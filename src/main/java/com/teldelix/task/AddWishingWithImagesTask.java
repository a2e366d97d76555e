/*
 * Posts a wish with a title, content and a JSON string of images to the wishing wall. It always
 * reports code 212 to the handler.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

public class AddWishingWithImagesTask extends AsyncTask<String, Void, String> {
	Context context = null;
	Handler handler = null;

	public AddWishingWithImagesTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... param) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// These keys are capitalised Title and Content, unlike AddWishTask's title and
			// content. param[2] is sent as imagesJson.
			hm.put("Title", param[0]);
			hm.put("Content", param[1]);
			hm.put("imagesJson", param[2]);
			result = HttpUtil.getHttp("/WishingWallServer/Wish/AddWishingWithImages", hm);
		} catch (Exception e1) {
			e1.printStackTrace();

		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message msg = handler.obtainMessage();
		// Success and failure share code 212, so the receiver tells them apart by whether obj is
		// null.
		msg.what = 212;
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		handler.sendMessageDelayed(msg, 0);
	}
}
