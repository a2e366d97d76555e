/*
 * Robolectric tests check the application's start-up, LoginAsyncTask reporting its outcome through
 * a handler Message, and HttpUtil re-logging in when a request's token is rejected. All of them
 * use the StubServer shared through TestServer. settle runs after each test.
 */
package com.teldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.stub.StubServer;
import com.teldelix.task.LoginAsyncTask;
import com.teldelix.util.Contents;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.SharedPreferencesUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application's start, login over the network and the token refresh. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	static final StubServer SERVER = TestServer.SERVER;

	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	@Test
	public void applicationStartsFromTheManifest() {
		// The manifest's application is WeiApplication, and starting it creates the three
		// directories and initialises ImageLoader.
		assertTrue(RuntimeEnvironment.getApplication() instanceof WeiApplication);
		assertTrue(new File(Contents.HOME_DIR).isDirectory());
		assertTrue(new File(Contents.apkdir).isDirectory());
		assertTrue(new File(Contents.SELECT_TEMPORARY_PATH).isDirectory());
		assertTrue(ImageLoader.getInstance().isInited());
	}

	private Message login(String username, String password) throws Exception {
		// Runs the task with a handler supplied by firstMessage and returns the first Message the
		// task posts to it.
		return TestServer.firstMessage(handler -> new LoginAsyncTask(RuntimeEnvironment.getApplication(), handler)
				.execute(username, password));
	}

	@Test
	public void loginAnswersByPassword() throws Exception {
		Message ok = login("13800000001", "123456");
		// A right password yields what 68 with the reply body, whose Data carries id "1" and a
		// non-empty token.
		assertEquals(68, ok.what);
		JSONObject data = new JSONObject((String) ok.obj).getJSONObject("Data");
		assertEquals("1", data.getString("id"));
		assertTrue(data.getString("token").length() > 0);

		// A wrong password yields what 69, and no network yields what 0.
		assertEquals(69, login("13800000001", "wrong").what);

		assertEquals(0, TestServer.offline(() -> login("13800000001", "123456")).what);
	}

	@Test
	public void expiredTokenLogsInAgainAndRetriesOnce() throws Exception {
		TestServer.login(RuntimeEnvironment.getApplication());
		// With the token rejected, the call still returns ResultCode 1000 with the store's data,
		// and the token afterwards is one the server knows, so HttpUtil logged in again and
		// retried.
		Contents.TOKEN = "expired";
		String reply = HttpUtil.getHttp("/StoreServer/Store/GainStore", new HashMap<String, Object>());
		JSONObject json = new JSONObject(reply);
		assertEquals("1000", json.getString("ResultCode"));
		assertEquals("小美的店", json.getJSONObject("Data").getString("storeName"));
		assertNotNull(SERVER.store.accountByToken(Contents.TOKEN));

		// The stored password under the key " password" is made wrong, so the second re-login
		// fails and the retried call answers ResultCode 1009.
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putStringValue(" password", "wrong");
		Contents.TOKEN = "expired";
		reply = HttpUtil.getHttp("/StoreServer/Store/GainStore", new HashMap<String, Object>());
		assertEquals("1009", new JSONObject(reply).getString("ResultCode"));
	}
}
