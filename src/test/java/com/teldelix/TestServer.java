package com.teldelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.teldelix.dialog.LoadingDialog;
import com.teldelix.stub.StubServer;
import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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

	/**
	 * Waits until no request of the app runs or waits to post its answer, the main looper is idle
	 * and the loading dialog is gone.
	 */
	public static void quiet() throws InterruptedException {
		waitFor(() -> idle() && !LoadingDialog.showing());
	}

	/**
	 * Waits until no request or image load of the app runs or waits to post its answer. Each test
	 * class calls it after each test: work left running would answer into the next test (its
	 * screens, toasts and loading dialog), or while the sandbox is reset between tests.
	 */
	public static void settle() throws InterruptedException {
		try {
			waitFor(TestServer::idle);
			// an image load handed to a pool thread that has not woken yet shows at a second look
			Thread.sleep(50);
			waitFor(TestServer::idle);
		} catch (AssertionError e) {
			throw new AssertionError("still busy: " + busy);
		}
	}

	/** What kept the app busy when idle() last said no. */
	private static String busy;

	private static boolean idle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		busy = "the AsyncTask pool";
		if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
			return false;
		}
		// the app's own threads, the image loader's (not while they wait for work) and the async HTTP client's
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement frame : thread.getValue()) {
				String name = frame.getClassName();
				if (name.startsWith("com.teldelix.") && !name.startsWith("com.teldelix.stub.") || name.startsWith("com.loopj.")
						|| name.startsWith("com.nostra13.") && !name.startsWith("com.nostra13.universalimageloader.core.assist.deque.")) {
					busy = thread.getKey() + " at " + frame;
					return false;
				}
			}
		}
		busy = "the main looper";
		return shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** The text of the TextView of the id under the view. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Does the action with the stand-in out of reach (the app's address points at a closed port). */
	public static <T> T offline(Callable<T> action) throws Exception {
		String base = Contents.URL_HTTP;
		Contents.URL_HTTP = "http://127.0.0.1:1";
		try {
			return action.call();
		} finally {
			Contents.URL_HTTP = base;
		}
	}

	/** Does the action while the product has the given stock, then puts its stock back. */
	public static <T> T withStock(String productId, String stock, Callable<T> action) throws Exception {
		com.alibaba.fastjson.JSONObject product = SERVER.store.find("products", "Id", productId);
		String before = product.getString("Stock");
		product.put("Stock", stock);
		try {
			return action.call();
		} finally {
			product.put("Stock", before);
		}
	}

	/** Starts a task with a handler on the main looper and answers the first message it sends. */
	public static Message firstMessage(Consumer<Handler> start) throws Exception {
		final List<Message> got = new ArrayList<Message>();
		start.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		});
		waitFor(() -> !got.isEmpty());
		return got.get(0);
	}
}
