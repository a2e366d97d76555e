package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Set;

/**
 * Stand-in for the JPush push SDK, which no registry serves: the names of the extras its
 * broadcasts carry, and the report that a notification was opened, which is only logged; page
 * statistics and the device's alias and tags (below).
 */
public class JPushInterface {
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

	public static void reportNotificationOpened(Context context, String msgId) {
		Log.i("JPush", "opened " + msgId);
	}

	// For the start (SplashActivity, MainActivity): page statistics are only logged; the alias and
	// tags this device receives pushes under are kept, and the callback answers 0 (set).
	private static String alias;
	private static Set<String> tags;

	public static void onResume(Context context) {
		Log.i("JPush", "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i("JPush", "pause " + context.getClass().getSimpleName());
	}

	public static void setDebugMode(boolean debug) {
		Log.i("JPush", "debug " + debug);
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		setAliasAndTags(context, alias, tags);
		if (callback != null) {
			callback.gotResult(0, JPushInterface.alias, JPushInterface.tags);
		}
	}

	/** A null alias keeps the one set before. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
		JPushInterface.tags = tags;
	}
}
