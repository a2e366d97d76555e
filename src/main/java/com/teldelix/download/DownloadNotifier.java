/*
 * Shows one system notification per download state for the apk it holds: waiting, progress,
 * failure, and completion with an install action. Each handler builds the notification with
 * Notification.Builder, adds a green blinking light, and posts it under the app's package name as
 * tag with id 0. Because the tag and id are the same for every state, each call replaces the
 * previous notification. DownloadController calls setApk before each handler, so the progress
 * shown is based on the latest offset and size.
 */
package com.teldelix.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.teldelix.R;
import com.teldelix.util.ApkUtil;
import com.teldelix.util.Contents;

import java.io.File;

/**
 * 下载通知任务栏类
 * 
 * 
 */
@SuppressLint("NewApi")
public class DownloadNotifier implements
		DownloadStatus.DownloadHandler {

	Context appContext = null;
	ApkUtil apk = null; // 下载应用对象

	public DownloadNotifier(ApkUtil apkutil, Context context) {
		apk = apkutil;
		// Stores the application context rather than the caller's context, and builds every
		// notification from it.
		appContext = context.getApplicationContext();
	}

	public void setApk(ApkUtil apkutil) {
		apk = apkutil;
	}

	@Override
	public void handleDownLoadValid() {
		int icon = R.drawable.ic_launcher;
		NotificationManager notifManager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A finished download shows a full bar (100 of 100), and tapping the notification opens
		// the installer for the downloaded file.
		Notification notif = new Notification.Builder(appContext)
				.setProgress(100, 100, false)
				.setSmallIcon(icon)
				.setContentIntent(getPendingIntallIntent(appContext))
				.setTicker(apk.name)
				.setContentText(appContext.getString(R.string.DownloadNotifier_download_finish))
				.setContentTitle(apk.name).setWhen(0).getNotification();
		// Green LED, on for 300 ms and off for 1000 ms; the light is only used because
		// FLAG_SHOW_LIGHTS is set below.
		notif.ledARGB = Color.GREEN;
		notif.ledOnMS = 300;
		notif.ledOffMS = 1000;
		notif.flags |= Notification.FLAG_SHOW_LIGHTS;
		notifManager.notify(appContext.getPackageName(), 0, notif);
	}

	@Override
	public void handleDownloading() {
		int icon = R.drawable.ic_launcher;
		NotificationManager notifManager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Multiplying by 100L forces long arithmetic so large offsets do not overflow int. For
		// example, offset 5,000,000 of size 20,000,000 gives 25, and integer division truncates
		// 24.9 to 24.
		int iProgress = (int) (apk.offset * 100L / apk.size);
		// The text is the resource string followed by the number, a percent sign and a closing
		// parenthesis.
		Notification notif = new Notification.Builder(appContext)
				.setProgress(100, iProgress, false)
				.setSmallIcon(icon)
				.setTicker(apk.name)
				.setContentText(appContext.getString(R.string.DownloadNotifier_downloading) + String.valueOf(iProgress) + "%)")
				.setContentTitle(apk.name).setWhen(0).getNotification();
		notif.ledARGB = Color.GREEN;
		notif.ledOnMS = 300;
		notif.ledOffMS = 1000;
		notif.flags |= Notification.FLAG_SHOW_LIGHTS;
		notifManager.notify(appContext.getPackageName(), 0, notif);
	}

	@Override
	public void handleWaitDownload() {
		int icon = R.drawable.ic_launcher;
		NotificationManager notifManager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The waiting state shows an empty bar (0 of 100).
		Notification notif = new Notification.Builder(appContext)
				.setProgress(100, 0, false).setSmallIcon(icon)
				.setTicker(apk.name)
				.setContentText(appContext.getString(R.string.DownloadNotifier_download_pre))
				.setContentTitle(apk.name).setWhen(0).getNotification();
		notif.ledARGB = Color.GREEN;
		notif.ledOnMS = 300;
		notif.ledOffMS = 1000;
		notif.flags |= Notification.FLAG_SHOW_LIGHTS;
		notifManager.notify(appContext.getPackageName(), 0, notif);
	}

	@Override
	public void handleDownloadFailed() {
		int icon = R.drawable.ic_launcher;
		NotificationManager notifManager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A failure keeps the bar at the percentage reached, computed the same way as in
		// handleDownloading.
		int iProgress = (int) (apk.offset * 100L / apk.size);
		Notification notif = new Notification.Builder(appContext)
				.setProgress(100, iProgress, false)
				.setSmallIcon(icon)
				.setTicker(apk.name).setContentText(appContext.getString(R.string.DownloadNotifier_download_fail))
				.setContentTitle(apk.name).setWhen(0).getNotification();
		notif.ledARGB = Color.GREEN;
		notif.ledOnMS = 300;
		notif.ledOffMS = 1000;
		notif.flags |= Notification.FLAG_SHOW_LIGHTS;
		notifManager.notify(appContext.getPackageName(), 0, notif);
	}

	/**
	 * Always returns null.
	 */
	private static Bitmap getResBitmap(Context appContext, int drawable) {
		Bitmap bm = null;
		return bm;
	}

	private PendingIntent getPendingIntallIntent(Context context) {
		File apkfile = new File(Contents.apkpath);

		Uri u = Uri.parse("file://" + apkfile.getPath());
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(u, "application/vnd.android.package-archive");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i,
				0);
		return contentIntent;
	}
}
