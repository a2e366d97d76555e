package com.teldelix.util;

import org.json.JSONException;
import org.json.JSONObject;

/** An update package as the version check describes it, and how much of it is downloaded. */
public class ApkUtil {
	public String url;
	public String name;
	public String vcode;
	/** Size of the package in bytes. */
	public long size;
	/** Bytes downloaded so far. */
	public long offset;

	/** Reads Data{url, name, vcode, size} of the version check's reply. */
	public ApkUtil(String json) throws JSONException {
		JSONObject data = new JSONObject(json).getJSONObject("Data");
		url = data.getString("url");
		name = data.optString("name");
		vcode = data.optString("vcode");
		size = data.getLong("size");
	}

	public synchronized void addOffset(int length) {
		offset += length;
	}
}
