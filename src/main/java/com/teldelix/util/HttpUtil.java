/*
 * Sends form-encoded POST requests to the app's server and returns the reply body as a string, or
 * null when the status is not 200 or a step throws. getHttp2, getHttpWithUrl and getHttp3 follow
 * one pattern: they add signing fields to the caller's map, encode it as key=value pairs, and read
 * the whole reply. When the reply's ResultCode is 1009, they call loginBackground, which posts the
 * stored credentials and saves the new token in Contents.TOKEN, and then replay the request once
 * with refresh=false. Uploads go through UploadAttachment and HttpPostUpload as one multipart
 * part, with the parameters in the query string.
 */
package com.teldelix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.teldelix.R;
import com.teldelix.WeiApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class HttpUtil {
	private static HashMap<String, Object> cookicsHashMap = new HashMap<String, Object>();

	static String TAG = "HttpUtil";

	/**
	 * Returns true for any active network that reports connected, not only Wi-Fi. It returns false
	 * when there is no active network or when the service lookup throws.
	 */
	public static boolean isWiFiActive(Context inContext) {
		boolean result = false;

		try {
			ConnectivityManager connectivity = (ConnectivityManager) inContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();

			if (activeNetwork != null) {
				// 判断网络连接是否存在
				if (activeNetwork.isConnected()) {
					result = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Calls getHttp2 with refresh=true, so a 1009 reply triggers one re-login and retry. An
	 * exception is printed and null is returned.
	 */
	public static String getHttp(String actionName, HashMap<String, Object> value) throws Exception {

		String result = null;
		try {
			result = getHttp2(actionName, value, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Shared by getHttp and by loginBackground, which passes refresh=false so that verifying an
	 * account can never start another re-login.
	 */
	public static String getHttp2(String actionName, HashMap<String, Object> value, boolean refresh) throws Exception {

		String result = null;
		try {
			Log.i(TAG, "getHttp2 actionName=" + actionName);
			String posturl = "";
			if (actionName.startsWith("http://")) {
				posturl = actionName;
			} else {
				posturl = Contents.URL_HTTP + actionName;
			}

			URL url = new URL(posturl);
			URLConnection autoLoginConn = url.openConnection();
			HttpURLConnection autoLoginHttpConn = (HttpURLConnection) autoLoginConn;

			// 打开连接
			autoLoginHttpConn.setRequestMethod("POST");
			autoLoginHttpConn.setDoOutput(true);
			autoLoginHttpConn.setUseCaches(false);
			autoLoginHttpConn.setRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
			autoLoginHttpConn.setConnectTimeout(15000);
			autoLoginHttpConn.setReadTimeout(15000);

			// 构建参数
			String params = "";
			// These puts change the caller's map, so after the call it also holds appkey,
			// timestamp, digest, token, origin and v. A retry puts them again, which overwrites
			// the old values because map keys are unique, and so picks up a refreshed token.
			value.put("appkey", "YOUR_APP_KEY");
			value.put("timestamp", MUtil.getTimeStamp());
			value.put("digest", toDigest());
			value.put("token", Contents.TOKEN);
			value.put("origin", "1");

			String vv = ZteUtil.GetVersionCode(WeiApplication.getInstance());

			// Falls back to the built-in version code when the lookup gives null, "Unknown" or
			// only whitespace.
			if (vv == null || vv.equals("Unknown") || vv.trim().length() <= 0) {
				vv = Contents.VERSION_CODE;
			}

			value.put("v", vv);
			Log.i(TAG, "getHttp2 =" + vv);

			// Pairs come out in HashMap iteration order, not in insertion order. Each value goes
			// through toString and UTF-8 URL encoding; a null value throws NullPointerException,
			// which the catch turns into a null result.
			Iterator iter = value.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				Log.i(TAG, "getHttp2 params==Iterator=" + key);

				params += key + "=" + URLEncoder.encode(value.get(key).toString(), "UTF8") + "&";
			}
			// Drops the trailing ampersand: {a=1, b="x y"} builds "a=1&b=x+y&" and becomes
			// "a=1&b=x+y". The map is never empty here because of the puts above.
			if (params.length() > 0) {
				params = params.substring(0, params.length() - 1);
			}

			PrintWriter out = new PrintWriter(autoLoginHttpConn.getOutputStream()); // 发送请求参数
			out.print(params);
			out.flush();
			out.close();

			autoLoginHttpConn.connect();
			// A non-200 status is only logged, so control falls through to return null.
			if (autoLoginHttpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = autoLoginHttpConn.getInputStream(); // 获取响应
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int ch;
				// Copies the reply one byte at a time into memory, so the whole body is held
				// before it is parsed.
				while ((ch = is.read()) != -1) {
					bytestream.write(ch);
				}
				is.close();

				autoLoginHttpConn.disconnect();

				byte imgdata[] = bytestream.toByteArray();
				Log.i(TAG, "getHttp2 result=" + new String(imgdata));

				// 检测token，update token，并且再执行一次
				JSONObject jo = new JSONObject(new String(imgdata));
				// Retries only when the ResultCode is 1009, the action is not the verify endpoint
				// and refresh is true. The replay passes false, so a second 1009 is returned as it
				// is instead of looping. If the login fails, the 1009 body is returned. A 200
				// reply that is not JSON or has no ResultCode throws here and yields null.
				if (jo.getString("ResultCode").equals("1009") && !actionName.equals("/StoreServer/Store/VerifyAccount")
						&& refresh) {
					if (loginBackground())
						return getHttp2(actionName, value, false);
				}

				return new String(imgdata);
			} else {
				Log.i(TAG, "getHttp2 code=" + autoLoginHttpConn.getResponseCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Same flow as getHttp2, but the caller supplies the base address, which is joined to
	 * actionName without a prefix check. Only appkey, timestamp, digest and token are added, with
	 * no origin or v.
	 */
	public static String getHttpWithUrl(String url, String actionName, HashMap<String, Object> value, boolean refresh)
			throws Exception {

		String result = null;
		try {

			Log.i(TAG, "getHttpWithUrl actionName=" + actionName);

			URL aurl = new URL(url + actionName);
			URLConnection autoLoginConn = aurl.openConnection();
			HttpURLConnection autoLoginHttpConn = (HttpURLConnection) autoLoginConn;

			// 打开连接
			autoLoginHttpConn.setRequestMethod("POST");
			autoLoginHttpConn.setDoOutput(true);
			autoLoginHttpConn.setUseCaches(false);
			autoLoginHttpConn.setRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
			autoLoginHttpConn.setConnectTimeout(15000);
			autoLoginHttpConn.setReadTimeout(15000);

			// 构建参数
			String params = "";
			value.put("appkey", "YOUR_APP_KEY");
			value.put("timestamp", MUtil.getTimeStamp());
			value.put("digest", toDigest());
			value.put("token", Contents.TOKEN);

			Iterator iter = value.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				params += key + "=" + URLEncoder.encode(value.get(key).toString(), "UTF8") + "&";
			}
			if (params.length() > 0) {
				params = params.substring(0, params.length() - 1);
			}

			PrintWriter out = new PrintWriter(autoLoginHttpConn.getOutputStream()); // 发送请求参数
			out.print(params);
			out.flush();
			out.close();

			autoLoginHttpConn.connect();
			if (autoLoginHttpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = autoLoginHttpConn.getInputStream(); // 获取响应
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int ch;
				while ((ch = is.read()) != -1) {
					bytestream.write(ch);
				}
				is.close();

				autoLoginHttpConn.disconnect();

				byte imgdata[] = bytestream.toByteArray();
				Log.i(TAG, "getHttpWithUrl result=" + new String(imgdata));

				// 检测token，update token，并且再执行一次
				JSONObject jo = new JSONObject(new String(imgdata));
				// The replay keeps the caller's base url and passes refresh=false.
				if (jo.getString("ResultCode").equals("1009") && !actionName.equals("/StoreServer/Store/VerifyAccount")
						&& refresh) {
					if (loginBackground())
						return getHttpWithUrl(url, actionName, value, false);
				}

				return new String(imgdata);
			} else {
				Log.i(TAG, "getHttpWithUrl code=" + autoLoginHttpConn.getResponseCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	// login again
	public static boolean loginBackground() throws Exception {
		// Posts the stored username and password through getHttp2 with refresh=false. On
		// ResultCode 1000 it copies Data.token into Contents.TOKEN, SignCookie and shared
		// preferences, then returns true. Any other code, a null reply or a missing field ends in
		// false, because parsing throws into the catch.
		boolean result = false;
		try {
			// get username , password
			SharedPreferencesUtil sharedPreferencesHelper = SharedPreferencesUtil
					.getInstance(WeiApplication.getInstance());
			String un = sharedPreferencesHelper.getStringValue(" username");
			String pw = sharedPreferencesHelper.getStringValue(" password");

			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("username", un);
			hm.put("password", pw);
			String actionName = "/StoreServer/Store/VerifyAccount";
			String res = getHttp2(actionName, hm, false);
			JSONObject jo = new JSONObject(res);
			if (jo.getString("ResultCode").equals("1000")) {
				// get token , update
				JSONObject jsonobject = jo.getJSONObject("Data");
				String token = jsonobject.getString("token");

				// The global token is set first, so the replayed request and every later one pick
				// it up through value.put("token", Contents.TOKEN).
				Contents.TOKEN = token;
				SignCookie.setSignToken(token);
				sharedPreferencesHelper.putStringValue("token", token);

				result = true;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Posts storeid to GetStoreLevel through getHttp3. On ResultCode 1000 it returns Data when
	 * isNumber is true and Message otherwise; in every other case it returns null.
	 */
	public static String getDistributorsLevel(boolean isNumber) throws Exception {
		String result = null;

		try {

			HashMap<String, Object> value = new HashMap<String, Object>();
			value.put("storeid", WeiApplication.getStoreID());
			String actionName = "/SoapApiServer/StoreServer/Store/GetStoreLevel";
			String res = getHttp3(actionName, value, false);

			JSONObject jo = new JSONObject(res);
			if (jo.getString("ResultCode").equals("1000")) {
				if (isNumber)
					result = jo.getString("Data");
				else
					result = jo.getString("Message");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Adds only appkey and v, without timestamp, digest, token or origin, and logs every key,
	 * value and the full parameter string. On a 1009 reply the replay goes through getHttp2, which
	 * adds the fields this method leaves out.
	 */
	public static String getHttp3(String actionName, HashMap<String, Object> value, boolean refresh) throws Exception {

		String result = null;
		try {

			Log.i(TAG, "getHttp2 actionName=" + actionName);

			URL url = new URL(actionName.startsWith("http://") ? actionName : Contents.URL_HTTP + actionName);
			URLConnection autoLoginConn = url.openConnection();
			HttpURLConnection autoLoginHttpConn = (HttpURLConnection) autoLoginConn;

			// 打开连接
			autoLoginHttpConn.setRequestMethod("POST");
			autoLoginHttpConn.setDoOutput(true);
			autoLoginHttpConn.setUseCaches(false);
			autoLoginHttpConn.setRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
			autoLoginHttpConn.setConnectTimeout(15000);
			autoLoginHttpConn.setReadTimeout(15000);

			// 构建参数
			String params = "";
			value.put("appkey", "YOUR_APP_KEY");
			String vv = ZteUtil.GetVersionCode(WeiApplication.getInstance());
			if (vv == null || vv.equals("Unknown") || vv.trim().length() <= 0) {
				vv = Contents.VERSION_CODE;
			}
			value.put("v", vv);
			Log.i(TAG, "getHttp2 =" + vv);

			Iterator iter = value.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				Log.i(TAG, "getHttp2 params==Iterator=" + key);
				Log.i(TAG, "getHttp2 params==Iterator=" + value.get(key).toString());
				params += key + "=" + URLEncoder.encode(value.get(key).toString(), "UTF8") + "&";
			}
			if (params.length() > 0) {
				params = params.substring(0, params.length() - 1);
			}
			Log.i(TAG, "getHttp2 params=" + params);

			PrintWriter out = new PrintWriter(autoLoginHttpConn.getOutputStream()); // 发送请求参数
			out.print(params);
			out.flush();
			out.close();

			autoLoginHttpConn.connect();
			if (autoLoginHttpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = autoLoginHttpConn.getInputStream(); // 获取响应
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int ch;
				while ((ch = is.read()) != -1) {
					bytestream.write(ch);
				}
				is.close();

				autoLoginHttpConn.disconnect();

				byte imgdata[] = bytestream.toByteArray();
				Log.i(TAG, "getHttp2 result=" + new String(imgdata));

				// 检测token，update token，并且再执行一次
				JSONObject jo = new JSONObject(new String(imgdata));
				if (jo.getString("ResultCode").equals("1009") && !actionName.equals("/StoreServer/Store/VerifyAccount")
						&& refresh) {
					if (loginBackground())
						return getHttp2(actionName, value, false);
				}

				return new String(imgdata);
			} else {
				Log.i(TAG, "getHttp2 code=" + autoLoginHttpConn.getResponseCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Always prefixes Contents.URL_HTTP and adds only appkey, timestamp and digest. The reply's
	 * ResultCode is not checked and there is no re-login. A non-200 status returns null without
	 * logging.
	 */
	public static String getAreaHttp(String actionName, HashMap<String, Object> value) throws Exception {
		String result = null;
		try {
			HttpURLConnection autoLoginHttpConn = (HttpURLConnection) new URL(Contents.URL_HTTP + actionName)
					.openConnection();

			// 打开连接
			autoLoginHttpConn.setRequestMethod("POST");
			autoLoginHttpConn.setDoOutput(true);
			autoLoginHttpConn.setUseCaches(false);
			autoLoginHttpConn.setRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");
			autoLoginHttpConn.setConnectTimeout(15000);
			autoLoginHttpConn.setReadTimeout(15000);

			// 构建参数
			String params = "";
			value.put("appkey", "YOUR_APP_KEY");
			value.put("timestamp", MUtil.getTimeStamp());
			value.put("digest", toDigest());

			Iterator iter = value.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next().toString();
				params += key + "=" + URLEncoder.encode(value.get(key).toString(), "UTF8") + "&";
			}
			if (params.length() > 0) {
				params = params.substring(0, params.length() - 1);
			}

			PrintWriter out = new PrintWriter(autoLoginHttpConn.getOutputStream()); // 发送请求参数
			out.print(params);
			out.flush();
			out.close();

			autoLoginHttpConn.connect();
			if (autoLoginHttpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = autoLoginHttpConn.getInputStream(); // 获取响应
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int ch;
				while ((ch = is.read()) != -1) {
					bytestream.write(ch);
				}
				is.close();

				autoLoginHttpConn.disconnect();

				byte imgdata[] = bytestream.toByteArray();
				return new String(imgdata);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Delegates to UploadAttachment. That method already catches its own exceptions, so the catch
	 * here only runs for unexpected errors.
	 */
	public static String getHttpUpload(String actionName, HashMap<String, Object> value, String path_pic, byte[] img_byte)
			throws Exception {
		String result = null;
		try {
			result = UploadAttachment(actionName, value, path_pic, img_byte);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * The action, from and appid values are URL-encoded before they go into the map, because
	 * HttpPostUpload copies map values into the query string without encoding them. The file name
	 * is also encoded, using the platform's default charset. The request goes to
	 * Contents.PIC_URL_HTTP plus actionName.
	 */
	public static String UploadAttachment(String actionName, HashMap<String, Object> params, String path_pic,
			byte[] img_byte) {
		String result = null;

		try {
			params.put("action", URLEncoder.encode("UpLoadImage", "utf-8"));
			params.put("from", URLEncoder.encode("1", "utf-8"));
			params.put("appid", URLEncoder.encode("YOUR_APP_KEY", "utf-8"));
			Log.i(TAG, "UploadAttachment params=" + params.toString());

			// 文件名
			String encodename = URLEncoder.encode(path_pic);

			byte[] bytes = img_byte;

			// 设置请求参数
			result = HttpPostUpload(Contents.PIC_URL_HTTP + actionName, params, encodename, bytes);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	// 获取文件内容
	public static byte[] FileContent(String url) {
		// Sizes the array from available() and fills it with one read. It returns null if opening
		// or reading throws. The stream is closed in finally on both paths.
		byte[] fbyte = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(url);
			fbyte = new byte[in.available()];
			in.read(fbyte);
		} catch (Exception e) {
			e.printStackTrace();
			fbyte = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fbyte;
	}

	/**
	 * Builds the query string from params, then writes one multipart part named filedata that
	 * holds the given file name and the raw bytes. On a 200 reply it returns the body lines joined
	 * with no separator; for other codes it returns a message with the code, and on an exception
	 * it returns the exception's message.
	 */
	public static String HttpPostUpload(String urlString, HashMap<String, Object> params, String fileName,
			byte[] filecontent) {
		String end = "\r\n";
		String Hyphens = "--";
		// The same boundary goes into the Content-Type header and the delimiter lines. A part
		// opens with "--" plus the boundary, and the close adds a trailing "--".
		String boundary = "******";
		String url = urlString;
		String result = "";
		HttpURLConnection conn = null;
		try {

			// 构建查询字符串
			Boolean firstflag = true;
			// Values are appended as they are: {from=1, action=UpLoadImage} gives
			// url?from=1&action=UpLoadImage, in HashMap order. A null params map leaves the url
			// unchanged.
			if (params != null) {
				Iterator<java.util.Map.Entry<String, Object>> iter = params.entrySet().iterator();
				while (iter.hasNext()) {
					java.util.Map.Entry<String, Object> entry = iter.next();
					String key = entry.getKey();
					String val = entry.getValue().toString();
					if (firstflag) {
						firstflag = false;
						url += "?" + key + "=" + val;
					} else {
						url += "&" + key + "=" + val;
					}
				}

			}

			// 链接URL
			URL u = new URL(url);

			conn = (HttpURLConnection) u.openConnection();

			conn.setRequestMethod("POST");

			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setReadTimeout(15000);
			conn.setConnectTimeout(15000);

			conn.setDoOutput(true); // 允许输出流
			conn.setDoInput(true); // 允许输入流
			conn.connect();

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// 添加文件内容
			dos.writeBytes(Hyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; " + "name=\"filedata\"; filename=" + "\"" + fileName + "\""
					+ end);
			dos.writeBytes("Content-Type: application/octet-stream" + end);
			dos.writeBytes(end);

			dos.write(filecontent);

			dos.writeBytes(end);
			dos.writeBytes(Hyphens + boundary + Hyphens + end);
			dos.writeBytes(end);

			dos.flush();
			dos.close();

			// 获取响应
			int res = conn.getResponseCode();
			if (res == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					result += line;
				}
				reader.close();
			} else {
				result = "访问失败，返回码：" + res;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = e.getMessage();
		} finally {
			// Disconnects on success and on failure, so the connection is released whichever path
			// returned.
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Throws with a localized message before any request when no network is connected. It calls
	 * getHttp, and if the reply contains the localized illegal-request text and the action is not
	 * VerifyAccount, it clears the cookie map, verifies again with the stored login values and
	 * repeats the call once.
	 */
	public static String getHttpObject1(String actionName, HashMap<String, Object> value, Context mContext)
			throws Exception {
		try {
			// 检测网络
			if (!isWiFiActive(mContext)) {
				throw new Exception(mContext.getString(R.string.HttpUtil_no_networkt));
			}

			// 访问接口
			String results = getHttp(actionName, value);

			// 鉴权错误
			if (results.contains(mContext.getString(R.string.HttpUtil_illegal_request))
					&& !actionName.equals("VerifyAccount")) {
				{
					// 再次请求
					cookicsHashMap.clear();
					getHttp("VerifyAccount", WeiApplication.getLoginvalue(mContext));
					results = getHttp(actionName, value);
				}
			}

			return results;
		} catch (Exception e) {

			// GetCustomerList failures are replaced with a fixed localized message. Other failures
			// are rethrown as a plain Exception carrying only the message, so the original stack
			// trace is lost.
			if (actionName.equals("GetCustomerList")) {
				throw new Exception(mContext.getString(R.string.layout_activitycustomer_list));
			} else {
				throw new Exception(e.getMessage());
			}
		}

	}

	/**
	 * Takes an MD5 of "appkey", the key, "timestamp", a freshly read timestamp and the secret,
	 * joined in that order.
	 */
	public static String toDigest() {
		String timestamp = MUtil.getTimeStamp();
		// appkey,timestamp,secret
		String digestsource = "appkey" + "YOUR_APP_KEY" + "timestamp" + timestamp + "YOUR_APP_SECRET";
		String digest = ZteUtil.stringToMD5(digestsource);
		return digest;

	}

}
