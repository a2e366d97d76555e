package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the ShareSDK social sharing library, which no registry serves. It keeps no
 * connection to any platform: a share is only logged.
 */
public class ShareSDK {

	public static void stopSDK(Context context) {
	}

	/** Hands the share to the named platform; here it is only logged. */
	public static void share(Context context, String platform, Map<String, String> params) {
		Log.i("ShareSDK", platform + ": " + params);
	}

	// For the start (MainActivity): the SDK starts with the main screen; nothing to set up here.
	public static void initSDK(Context context) {
	}
}
