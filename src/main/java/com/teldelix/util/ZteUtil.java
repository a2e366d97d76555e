package com.teldelix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.security.MessageDigest;

/** Small helpers shared by the network and screen code. */
public class ZteUtil {

	/** The package's versionCode as text, or "Unknown" when it cannot be read. */
	public static String GetVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException | RuntimeException e) {
			return "Unknown";
		}
	}

	/** Lower-case hex MD5 of the UTF-8 bytes of the text. */
	public static String stringToMD5(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** True for null, "" and "null". */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0 || text.equals("null");
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/** Density-independent pixels to pixels, rounded. */
	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Pixels to density-independent pixels, rounded. */
	public static int px2dip(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// For the start (MainActivity, the visitor screens):

	/** Whether a network connection is up. */
	public static boolean isConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 11 digits, a leading 1 and a second digit of 3-9 (RegisterActivity's rule). */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		return phoneNumber != null && phoneNumber.matches("^[1](([3-9])[0-9])[0-9]{8}$");
	}
}
