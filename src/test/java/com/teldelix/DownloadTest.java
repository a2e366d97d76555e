/*
 * Drives the update flow end to end against the stub server. A version check yields the package
 * JSON, which is parsed into an ApkUtil and started the way an update operation would start it.
 * While the test holds the package object's monitor, a second start for the same url is refused.
 * The test then waits for the install activity and checks the saved file, the stored version and
 * the final notification. Last, it points the same object at a missing file to see the failure
 * notification.
 */
package com.teldelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.teldelix.download.DownloadController;
import com.teldelix.download.DownloadExcutor;
import com.teldelix.download.DownloadNotifier;
import com.teldelix.download.DownloadSharedPreferences;
import com.teldelix.stub.StubServer;
import com.teldelix.task.UpdateVersionAsyncTask;
import com.teldelix.util.ApkUtil;
import com.teldelix.util.Contents;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloading an update package that the version check names. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The same StubServer instance TestServer holds; here it only supplies the base url for the
	 * missing-file case.
	 */
	static final StubServer SERVER = TestServer.SERVER;
	private final Application app = RuntimeEnvironment.getApplication();

	/** The version check's answer for the given version code, as UpdateOperation receives it. */
	private Message checkVersion(int version) throws Exception {
		// The reply is whatever the task posts to the handler that firstMessage passes into the
		// lambda.
		return TestServer.firstMessage(handler -> new UpdateVersionAsyncTask(app, handler, version).execute());
	}

	/** Starts the download as UpdateOperation does; false when the url is already downloading. */
	private boolean download(ApkUtil apk) {
		// A new notifier is registered under the package url on every call, before the executor is
		// asked to start.
		DownloadController.getController().registController(new DownloadNotifier(apk, app), apk.url);
		boolean started = DownloadExcutor.getInstance().execute(apk, app);
		// The notification flag is written only for a download that really started, so a refused
		// duplicate leaves preferences as they were.
		if (started) {
			DownloadSharedPreferences.getInstance(app).putBooleanValue("shownotify", true);
		}
		return started;
	}

	private Notification notification() {
		// Reads the notification posted with the app's package name as tag and id 0; every
		// notification check below depends on the notifier using that pair.
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(app.getPackageName(), 0);
	}

	@After
	public void settle() throws Exception {
		TestServer.settle();
	}

	@Test
	public void updatePackageDownloadsOnceWithProgress() throws Exception {
		Message reply = checkVersion(1);
		// The stub answers version 1 with code 64 and the package JSON as obj; its version "2" and
		// size 30000 are what the file and preference checks below expect.
		assertEquals(64, reply.what);
		final ApkUtil apk = new ApkUtil((String) reply.obj);
		assertEquals("2", apk.vcode);
		assertEquals(30000, apk.size);

		synchronized (apk) {
			// The thread waits for the package's lock, so the first download is still running here.
			assertTrue(download(apk));
			// Same url as the first call, which has not finished, so the executor refuses it and
			// nothing is written.
			assertFalse(download(apk));
		}
		// Installing is the thread's last step.
		TestServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		File file = new File(Contents.apkpath);
		// The whole package must be on disk: 30000 bytes, matching apk.size.
		assertEquals(30000, file.length());
		assertEquals("2", DownloadSharedPreferences.getInstance(app).getStringValue("downloadedversion"));
		Notification done = notification();
		assertEquals("下载完成，点击安装", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The finished notification carries progress 100 along with the tap-to-install text.
		assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("file://" + file.getPath(), install.getDataString());

		// Checking again with version code 2, the one just downloaded, gives status 0 inside the
		// reply's Data object.
		assertEquals(0, new org.json.JSONObject((String) checkVersion(2).obj).getJSONObject("Data").getInt("status"));

		// The same ApkUtil is reused with a url the stub has no file for, and offset is set back
		// to 0 along with it.
		apk.url = SERVER.url() + "/download/none.apk";
		apk.offset = 0;
		assertTrue(download(apk));
		// Only the notification text changes on failure, so the wait polls it until it reads the
		// failure text.
		TestServer.waitFor(() -> "下载失败".equals(notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
	}
}
