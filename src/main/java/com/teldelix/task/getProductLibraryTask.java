package com.teldelix.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teldelix.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 商品库: one page of the products the caller's shop does not carry yet. params are storeId, page,
 * brandId, categoryId, searchText, sort and sequence; a null one is sent empty.
 */
public class getProductLibraryTask extends PublicAsyncTask {

	private boolean firstPage;

	public getProductLibraryTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			firstPage = "1".equals(params[1]);
			String[] keys = { "storeId", "pageIndex", "brandId", "categoryId", "keyWord", "sort", "sequence" };
			HashMap<String, Object> hm = new HashMap<String, Object>();
			for (int i = 0; i < keys.length; i++) {
				hm.put(keys[i], params[i] == null ? "" : params[i]);
			}
			result = HttpUtil.getHttp("/ProductServer/Product/GetProductLibrary", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Page 1 answers 74 (75 on failure), later pages 76 (77 on failure).
		boolean ok = false;
		try {
			ok = !TextUtils.isEmpty(result) && new JSONObject(result).getString("ResultCode").equals("1000");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (firstPage) {
			sendMessage(ok ? 74 : 75, result, 0, 0);
		} else {
			sendMessage(ok ? 76 : 77, result, 0, 0);
		}
	}
}
