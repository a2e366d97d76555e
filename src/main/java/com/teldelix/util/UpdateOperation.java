/*
 * Checks the server for a newer app version and then either reports that the app is current, shows
 * an update dialog, or quietly queues an APK download. Each check runs an UpdateVersionAsyncTask,
 * which is given the current version code and the shared handler. The handler routes the reply to
 * onVersionUpdateSuccess, which reads Data.status and picks a path. The fields task, apk,
 * isManualUpdate and isOnceADayCheck carry state between these steps. goUpdate reads apk, so it
 * must run after showUpdateDiaolg has set it, which the dialog's button order ensures.
 */
package com.teldelix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.WeiApplication;
import com.teldelix.dialog.CommonDialog;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.download.DownloadController;
import com.teldelix.download.DownloadExcutor;
import com.teldelix.download.DownloadNotifier;
import com.teldelix.download.DownloadSharedPreferences;
import com.teldelix.task.UpdateVersionAsyncTask;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOperation{
	private Context mContext = null;
	/**
	 * Holds the running check so stopTask can cancel it; each new check replaces it.
	 */
	private UpdateVersionAsyncTask task = null;
	/**
	 * Parsed update info from the latest reply; goUpdate and the dialog's button read it after
	 * showUpdateDiaolg sets it.
	 */
	private ApkUtil apk = null;
	/**
	 * Set by checkUpdateNow and cleared only by checkUpdateOnceADay; showLatesversion shows its
	 * dialog only while this is true.
	 */
	private boolean isManualUpdate = false;
	private boolean isOnceADayCheck = false;

	public UpdateOperation(Context ctx) {
		mContext = ctx;
	}

	public void checkUpdateOnceADay() {
		isManualUpdate = false;
		// Blocks the background-download branch in onVersionUpdateSuccess for this check.
		isOnceADayCheck = true;
		SharedPreferencesUtil sharedPreferencesHelper = SharedPreferencesUtil.getInstance(this.mContext);
		long time = sharedPreferencesHelper.getLongValue("versiontime");
		// A stored value of 1, or more than 86,400,000 ms (24 h) since the last success, starts a
		// check. For example, a success stamped 25 hours ago passes, and one stamped 3 hours ago
		// is skipped.
		if ((time == 1) || (System.currentTimeMillis() - time > 24 * 60 * 60 * 1000)) {
			task = new UpdateVersionAsyncTask(mContext, handler, WeiApplication.getInstance().getVersionCode(mContext));
			task.execute();
		}
	}

	public void stopTask() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	public void checkUpdateNow() {
		// Without the usercheck preference, isManualUpdate keeps its previous value, so an
		// up-to-date reply may show no dialog.
		if (DownloadSharedPreferences.getInstance(this.mContext).getBooleanValue("usercheck")) {
			isManualUpdate = true;
		}
		LoadingDialog.showProgressDialog(mContext);
		task = new UpdateVersionAsyncTask(mContext, handler, WeiApplication.getInstance().getVersionCode(mContext));
		task.execute();
	}

	private Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Every reply closes the loading dialog, including the once-a-day path that never
			// opened it.
			LoadingDialog.dismissProgressDialog();
			try {
				if (msg.obj != null){
					System.out.println("update return content ="+msg.obj.toString());
					// parsed only to reject a malformed response
					JSONObject obj = new JSONObject(msg.obj.toString());
				}
				
				// A JSONException from the parse above jumps past this switch, so a malformed body
				// triggers none of these branches. Code 155 cancels and drops the task, and any
				// code other than 64 or 155 goes to showLatesversion.
				switch (msg.what) {
				case 64:
					onVersionUpdateSuccess(msg);
					break;
				case 155:
					stopTask();
					break;
				default:
					showLatesversion();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void onVersionUpdateSuccess(Message msg) {
		SharedPreferencesUtil sharedPreferencesHelper = SharedPreferencesUtil.getInstance(mContext);
		// The stamp is written before status is read, so checkUpdateOnceADay waits another 24 h
		// even if parsing then fails.
		sharedPreferencesHelper.putLongValue("versiontime", System.currentTimeMillis());

		// If Data.status cannot be read, result stays 0 and the reply is treated as "already
		// latest".
		int result = 0;
		try {
			result = new JSONObject(msg.obj.toString()).getJSONObject("Data").getInt("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A silent download happens only when backgrouddown is set, usercheck is not, and this is
		// not a daily check. Clearing the flag limits it to one run per setting.
		if (DownloadSharedPreferences.getInstance(mContext).getBooleanValue("backgrouddown")
				&& !DownloadSharedPreferences.getInstance(mContext).getBooleanValue("usercheck") && !isOnceADayCheck) {
			DownloadSharedPreferences.getInstance(mContext).putBooleanValue("backgrouddown", false);
			startBackgroundDownload(msg.obj.toString());
		} else {
			if (0 == result) {
				showLatesversion();
			}
			if (0 != result) {
				// Resets the daily flag so the next check on this object can take the background
				// branch.
				if (isOnceADayCheck) {
					isOnceADayCheck = false;
				}
				showUpdateDiaolg(msg.obj.toString());
			}
		}
	}

	private void showLatesversion() {
		if (isManualUpdate) {
			final CommonDialog mDialog = new CommonDialog(mContext);
			mDialog.setContainHeadVisi(View.GONE);
			mDialog.setOneContentViewVisi(View.VISIBLE);
			mDialog.setOneContentViewText(mContext.getString(R.string.Set_exit_latestversion)
					+ WeiApplication.getInstance().getVersionName(mContext));
			mDialog.setButtonNum(1);
			mDialog.setPositiveBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.show();
		}
	}

	private void startBackgroundDownload(String mapjson) {
		apk = new ApkUtil(mapjson);
		String version = DownloadSharedPreferences.getInstance(mContext).getStringValue("downloadedversion");
		String size = DownloadSharedPreferences.getInstance(mContext).getStringValue("downloadedsize");
		// The download is skipped when the stored version equals apk.vcode and the stored size
		// equals apk.size as text. For example, "12" and "3045" against vcode "12" and size 3045
		// match, so nothing is queued.
		if (version == null || size == null || !version.equals(apk.vcode) || !size.equals(String.valueOf(apk.size))) {
			try {
				DownloadNotifier notifier = new DownloadNotifier(apk, mContext);
				DownloadController.getController().registController(notifier, apk.url);
				DownloadExcutor.getInstance().execute(apk, mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showUpdateDiaolg(String mapjson) {
		try {
			apk = new ApkUtil(mapjson);
			final CommonDialog mUpdateDialog = new CommonDialog(mContext);
			mUpdateDialog.setContainHeadVisi(View.GONE);
			mUpdateDialog.setOneContentViewVisi(View.VISIBLE);
			mUpdateDialog.setOneContentViewText(mContext.getString(R.string.Set_exit_newversion) + "\n" + apk.des);
			mUpdateDialog.setNegativeBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mUpdateDialog.dismiss();
				}
			});
			mUpdateDialog.setPositiveBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When a background download for this apk is already in the executor, the
					// button only sets shownotify instead of queuing a second one.
					if (DownloadSharedPreferences.getInstance(mContext).getBooleanValue("backgrouddown")
							&& DownloadExcutor.getInstance().hasTask(apk)) {
						DownloadSharedPreferences.getInstance(mContext).putBooleanValue("shownotify", true);
					} else {
						goUpdate();
					}
					mUpdateDialog.dismiss();
				}
			});
			mUpdateDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void goUpdate() {
		String version = DownloadSharedPreferences.getInstance(mContext).getStringValue("downloadedversion");
		String size = DownloadSharedPreferences.getInstance(mContext).getStringValue("downloadedsize");
		// A cached download matching this version and size is installed first, and the download is
		// queued only if installAPK returns false.
		if (version != null && size != null && version.equals(apk.vcode) && size.equals(String.valueOf(apk.size))) {
			String url = DownloadSharedPreferences.getInstance(mContext).getStringValue("installurl");
			if (installAPK(url)) {
			} else {
				try {
					DownloadNotifier notifier = new DownloadNotifier(apk, mContext);
					DownloadController.getController().registController(notifier, apk.url);
					// execute returns true when a task is added, which sets shownotify and shows
					// the "added" toast; false shows the "already exists" toast.
					if (DownloadExcutor.getInstance().execute(apk, mContext)) {
						DownloadSharedPreferences.getInstance(mContext).putBooleanValue("shownotify", true);
						Toast.makeText(mContext, mContext.getString(R.string.Set_exit_adddownloadtask),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.Set_exit_downloadtaskexist),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				DownloadNotifier notifier = new DownloadNotifier(apk, mContext);
				DownloadController.getController().registController(notifier, apk.url);
				if (DownloadExcutor.getInstance().execute(apk, mContext)) {
					DownloadSharedPreferences.getInstance(mContext).putBooleanValue("shownotify", true);
					Toast.makeText(mContext, mContext.getString(R.string.Set_exit_adddownloadtask), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.Set_exit_downloadtaskexist), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false when no file exists at the path or when starting the installer throws, so the
	 * caller then falls back to downloading.
	 */
	private boolean installAPK(String url) {
		File file = new File(url);
		if (file.exists() == false) {
			return false;
		} else {
			try {
				Uri uri = Uri.parse("file://" + url);
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity, and
				// startActivity from a non-Activity context requires it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} catch (Exception e) {
				Log.i("zhangyao", "exception=" + e.getMessage());
				return false;
			}
			return true;
		}
	}
}
