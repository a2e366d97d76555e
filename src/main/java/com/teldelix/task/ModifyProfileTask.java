/*
 * Saves a store owner's real-account profile by sending ten fixed fields, an optional picture
 * value and the stored store id in one request. It extends AsyncTask directly rather than
 * PublicAsyncTask, so it keeps its own context and Handler and builds the message itself. The
 * reply is not parsed: any non-null text is posted as 96, and null is posted as 0.
 */
package com.teldelix.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.teldelix.util.HttpUtil;
import com.teldelix.util.SharedPreferencesUtil;

import java.util.HashMap;

public class ModifyProfileTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private Handler mHandler;

	public ModifyProfileTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			// Params 0 to 9 are all required. A shorter array throws inside the try, the error is
			// logged and 0 is posted.
			hm.put("idnum", params[0]);
			hm.put("gender", params[1]);
			hm.put("birthday", params[2]);
			hm.put("incomeRange", params[3]);
			hm.put("nickname", params[4]);
			hm.put("hb_area", params[5]);
			hm.put("wechat", params[6]);
			hm.put("realname", params[7]);
			hm.put("email", params[8]);
			hm.put("mobile", params[9]);

			// The eleventh value is sent only when it is supplied and non-null, so callers may
			// pass exactly ten params.
			if (params.length > 10 && params[10] != null) {
				hm.put("idCorrectsidePicture", params[10]);
			}
			// The store id is read from shared preferences under "storeid" when the request runs;
			// the caller does not pass it.
			String storeId = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeid");
			hm.put("Storeid", storeId);
			result = HttpUtil.getHttp("/StoreServer/StoreMasterInfo/SaveRealAccountInfo", hm);
		} catch (Exception e) {
			Log.e("ModifyProfileTask", "SaveRealAccountInfo request failed", e);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// mHandler must be non-null by the time the task finishes, otherwise this throws on the
		// main thread.
		final Message msg = mHandler.obtainMessage();
		if (result == null) {
			msg.what = 0;
		} else {
			msg.what = 96;
		}
		msg.obj = result;
		msg.arg1 = 0;
		msg.arg2 = 0;
		mHandler.sendMessageDelayed(msg, 0);
	}
}
