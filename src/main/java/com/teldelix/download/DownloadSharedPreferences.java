/*
 * Wraps the private "DOWNLOAD" SharedPreferences file in a lazily created singleton with typed put
 * and get methods for download state. Each put starts a new editor and commits it synchronously
 * before returning. Missing integer and long keys read as 1, missing booleans as false, and
 * missing strings as null. A null Integer or Long passed to a put is stored as 1.
 */
package com.teldelix.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 下载之偏好设置 用以保存下载信息
 * 
 * 
 */
public class DownloadSharedPreferences {
	// 偏好设置存在文件的名字
	private static final String PRES_NAME = "DOWNLOAD";
	/**
	 * Created from the context of the first getInstance call; the context passed to later calls is
	 * ignored.
	 */
	private static DownloadSharedPreferences helper;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Serves both as the value returned for missing long keys and as the value stored when a null
	 * Long is put.
	 */
	private static final long DEFUALT_LONG_VALUES = 1;
	private static final int DEFUALT_INTEGER_VALUES = 1;

	private DownloadSharedPreferences(Context context) {
		sp = context.getSharedPreferences(PRES_NAME, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public static DownloadSharedPreferences getInstance(Context context) {
		if (null == helper) {
			helper = new DownloadSharedPreferences(context);
		}
		return helper;
	}

	/**
	 * 保存字符串类型
	 * 
	 */
	public void putStringValue(String key, String value) {
		// commit() writes to disk before returning, so a value stored here can be read back at
		// once by any caller.
		editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 保存Boolean类型
	 * 
	 */
	public void putBooleanValue(String key, Boolean value) {
		editor = sp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 保存Integer类型
	 */
	public void putIntegerValue(String key, Integer value) {
		editor = sp.edit();
		if (null == value) {
			value = DEFUALT_INTEGER_VALUES;
		}
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 保存Long类型
	 */
	public void putLongValue(String key, Long value) {
		editor = sp.edit();
		if (null == value) {
			value = DEFUALT_LONG_VALUES;
		}
		editor.putLong(key, value);
		editor.commit();
	}

	public Boolean getBooleanValue(String key) {
		// A missing key reads as false, so "shownotify" stays off until something stores true.
		return sp.getBoolean(key, false);
	}

	public String getStringValue(String key) {
		return sp.getString(key, null);
	}

	public int getIntegerValue(String key) {
		return sp.getInt(key, DEFUALT_INTEGER_VALUES);
	}

	public long getLongValue(String key) {
		return sp.getLong(key, DEFUALT_LONG_VALUES);
	}



}
