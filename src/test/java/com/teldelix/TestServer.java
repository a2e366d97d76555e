package com.teldelix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.teldelix.stub.StubServer;
import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.SharedPreferencesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/**
 * The backend stand-in for the tests, started once on the free port that the build reserved and
 * handed to the app as its address setting (teldelix.server).
 */
public final class TestServer {
	public static final StubServer SERVER;

	static {
		try {
			int port = Integer.parseInt(System.getProperty("teldelix.server").replaceAll(".*:", ""));
			SERVER = new StubServer(port, new File("stubs/server/seed.json")).start();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private TestServer() {
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Logs the seeded shop owner in over the app's HttpUtil and keeps what a login keeps: the
	 * token, the credentials and the store ("myshop", "storeid", "storeName").
	 */
	public static JSONObject login(Context context) throws Exception {
		HashMap<String, Object> form = new HashMap<String, Object>();
		form.put("username", "13800000001");
		form.put("password", "123456");
		JSONObject data = new JSONObject(HttpUtil.getHttp("/StoreServer/Store/VerifyAccount", form)).getJSONObject("Data");
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(context);
		prefs.putStringValue(" username", "13800000001");
		prefs.putStringValue(" password", "123456");
		prefs.putStringValue("myshop", data.toString());
		prefs.putStringValue("sales_json", data.toString());
		prefs.putStringValue("storeid", data.getString("id"));
		prefs.putStringValue("storeName", data.getString("storeName"));
		Contents.TOKEN = data.getString("token");
		return data;
	}
}
