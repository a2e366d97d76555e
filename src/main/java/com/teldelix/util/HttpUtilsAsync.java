/*
 * Sends asynchronous POST requests through one shared AsyncHttpClient and adds the same fields
 * that HttpUtil signs with: appkey, timestamp, MD5 digest, token, origin and version. Each post
 * overload applies the current timeout to the shared client before sending, and the outcome
 * reaches the caller's handler. isSuccess then judges a parsed reply.
 */
package com.teldelix.util;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.teldelix.WeiApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtilsAsync {
	private static final String tag = "HttpUtilsAsync";
	/**
	 * The value is in milliseconds, 25 × 1000 = 25 s. Because the client is shared, a call to
	 * setTimeout affects every later post from any caller.
	 */
	private static int timeout = 25 * 1000;
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static int getTimeout() {
		return timeout;
	}

	public static void setTimeout(int timeout) {
		HttpUtilsAsync.timeout = timeout;
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(timeout);

		url = url.startsWith("http://") ? url : Contents.URL_HTTP + url;

		params.add("appkey", "YOUR_APP_KEY");
		params.add("timestamp", MUtil.getTimeStamp());
		params.add("digest", toDigest());
		// 加上token
		params.add("token", Contents.TOKEN);
		params.add("origin", "1");

		String vv = ZteUtil.GetVersionCode(WeiApplication.getInstance());

		if (vv == null || vv.equals("Unknown") || vv.trim().length() <= 0) {
			vv = Contents.VERSION_CODE;
		}

		params.add("v", vv);

		Log.i(tag, "url=" + url);
		client.post(url, params, responseHandler);
	}

	/**
	 * For calls with no form fields of their own; it builds a fresh RequestParams that holds only
	 * the signing fields.
	 */
	public static void post(String url, AsyncHttpResponseHandler responseHandler) {
		client.setTimeout(timeout);

		url = url.startsWith("http://") ? url : Contents.URL_HTTP + url;

		RequestParams params = new RequestParams();
		params.add("appkey", "YOUR_APP_KEY");
		params.add("timestamp", MUtil.getTimeStamp());
		params.add("digest", toDigest());
		// 加上token
		params.add("token", Contents.TOKEN);
		params.add("origin", "1");

		String vv = ZteUtil.GetVersionCode(WeiApplication.getInstance());

		if (vv == null || vv.equals("Unknown") || vv.trim().length() <= 0) {
			vv = Contents.VERSION_CODE;
		}

		params.add("v", vv);

		Log.i(tag, "url=" + url);
		client.post(url, params, responseHandler);
	}

	/**
	 * 获取Digest
	 */
	private static String toDigest() {
		String timestamp = MUtil.getTimeStamp();
		// appkey,timestamp,secret
		String digestsource = "appkey" + "YOUR_APP_KEY" + "timestamp" + timestamp + "YOUR_APP_SECRET";
		String digest = ZteUtil.stringToMD5(digestsource);
		return digest;

	}

	/**
	 * With ResultCode "1000", a Data value of "[]" has length 2 and fails, while {"a":1} has
	 * length 7 and passes. A missing ResultCode or Data throws JSONException, which is logged and
	 * gives false.
	 */
	public static boolean isSuccess(JSONObject res) {
		boolean result = false;
		try {
			String type = res.getString("ResultCode");
			String dataString = res.getString("Data");
			boolean istype = TextUtils.equals("1000", type);
			// Data 为 "null" 或长度不超过6时视为失败
			boolean istype1 = dataString.equalsIgnoreCase("null");
			boolean isLength = false;
			if (dataString.length() > 6) {
				isLength = false;
			} else {
				isLength = true;
			}
			result = istype && !istype1 && !isLength ? true : false;
		} catch (JSONException e) {
			Log.i(tag, res.toString());
			e.printStackTrace();
		}

		return result;
	}
}
