package com.teldelix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldelix.WeiApplication;

/** The app's one preference file. Missing strings read as "", missing flags as false. */
public class SharedPreferencesUtil {
	private static final String NAME = "teldelix";
	private final SharedPreferences preferences;

	private SharedPreferencesUtil(Context context) {
		// Screens may ask before their own context is set (a field initialised with a null
		// context); the file is the application's either way.
		Context app = context != null ? context.getApplicationContext() : WeiApplication.getInstance();
		preferences = app.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** A light wrapper; Android keeps the preference file itself cached. */
	public static SharedPreferencesUtil getInstance(Context context) {
		return new SharedPreferencesUtil(context);
	}

	public String getStringValue(String key) {
		return preferences.getString(key, "");
	}

	public void putStringValue(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putBooleanValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public long getLongValue(String key) {
		return preferences.getLong(key, 0);
	}

	public void putLongValue(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	// For the start (LoginStatusUtil):

	/** Forgets everything the file holds. */
	public void clearPreference() {
		preferences.edit().clear().commit();
	}
}
