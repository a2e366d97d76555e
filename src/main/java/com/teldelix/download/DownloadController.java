/*
 * Keeps one process-wide map from download url to the DownloadNotifier that shows its progress,
 * and turns each status change reported by a download into a call on that notifier. A notifier
 * must be registered for a url before its download starts; notifyController looks it up by the
 * apk's url, gives it the current apk, and for a failed or valid status removes both this mapping
 * and the executor's running entry. Every notifier call is gated on the stored "shownotify" flag,
 * so with the flag unset the mappings are still cleared but nothing is shown.
 */
package com.teldelix.download;

import android.content.Context;
import android.util.Log;

import com.teldelix.WeiApplication;
import com.teldelix.util.ApkUtil;

import java.io.File;
import java.util.Hashtable;

/**
 * Maps download urls to their DownloadNotifier
 */
public class DownloadController {
	/**
	 * Created eagerly when the class loads, so getController() never returns null.
	 */
	private static DownloadController controller = new DownloadController();
	/**
	 * One notifier per url: registering a url again replaces the earlier notifier instead of
	 * adding a second one.
	 */
	private final Hashtable<String, DownloadNotifier> controllerkMap = new Hashtable<String, DownloadNotifier>();
	private String LOG_TAG="DownloadDatabaseHelper";

	private DownloadController() {

	}

	public static DownloadController getController() {
		return controller;
	}

	/**
	 * Maps every given url to the same handler; a null or empty url list leaves the map unchanged.
	 * Hashtable rejects null keys, so a null element in the list throws NullPointerException.
	 */
	public synchronized void registController(DownloadNotifier handler,
			String... urls) {
		if (null != urls && urls.length != 0) {
			for (String url : urls) {
				controllerkMap.put(url, handler);
			}
		}
	}

	public synchronized void removeController(String... urls) {
		if (null != urls && urls.length != 0) {
			for (String url : urls) {
				controllerkMap.remove(url);
			}
		}
	}

	/**
	 * Returns null for a url that was never registered or was already removed. The lookup needs no
	 * lock here because Hashtable methods are themselves synchronized.
	 */
	public DownloadNotifier getController(String url) {
		return controllerkMap.get(url);
	}

	/**
	 * With no notifier registered for apk.url the call does nothing, so once a terminal status has
	 * removed the mapping, later statuses for that url are ignored.
	 */
	public synchronized void notifyController(ApkUtil apk,
			DownloadStatus status, Context mAppContext) {
		DownloadNotifier notifier = DownloadController.getController()
				.getController(apk.url);
		if (notifier != null) {
			// Hands over the latest apk so the notifier computes its percentage from the current
			// offset and size.
			notifier.setApk(apk);
			if (status == DownloadStatus.WAIT_DOWNLOAD) {
				System.out.println("notifyController WAIT_DOWNLOAD");
				if (DownloadSharedPreferences.getInstance(mAppContext)
						.getBooleanValue("shownotify")) {
					notifier.handleWaitDownload();
				}
			} else if (status == DownloadStatus.DOWNLOADING) {
				if (DownloadSharedPreferences.getInstance(mAppContext)
						.getBooleanValue("shownotify")) {
					notifier.handleDownloading();

				}
			} else if (status == DownloadStatus.DOWNLOAD_FAILED) {
				System.out.println("notifyController DOWNLOAD_FAILED");
				// The cleanup runs before the "shownotify" check, so a finished or failed url is
				// freed for a new download even when nothing is shown.
				DownloadController.getController().removeController(apk.url);
				DownloadExcutor.getInstance().removeDownloadingList(apk.url);
				if (DownloadSharedPreferences.getInstance(mAppContext)
						.getBooleanValue("shownotify")) {
					notifier.handleDownloadFailed();
				}
			} else if (status == DownloadStatus.DOWNLOAD_VALID) {
				System.out.println("notifyController DOWNLOAD_VALID");
				DownloadController.getController().removeController(apk.url);
				DownloadExcutor.getInstance().removeDownloadingList(apk.url);

				if (DownloadSharedPreferences.getInstance(mAppContext)
						.getBooleanValue("shownotify")) {
					notifier.handleDownLoadValid();
				}
			}

		}
	}

	/**
	 * Deletes packageName + ".apk" from the app's private files directory if it exists; any
	 * exception is only logged.
	 */
	private void removeDownloadFile(String packageName) {
		try {

			File file = WeiApplication.getInstance().getFileStreamPath(
					packageName + ".apk");

			if (file.exists()) {
				Log.i(LOG_TAG, "removeDownloadFile path=" + file.getPath());
				file.delete();
			}

		} catch (Exception e) {
			Log.e(LOG_TAG, "removeDownloadFile e=" + e);
		}

	}
}
