package com.teldelix.util;

import org.json.JSONException;
import org.json.JSONObject;

/** An update package as the version check describes it, and how much of it is downloaded. */
public class ApkUtil {
	public String url;
	public String name;
	public String vcode;
	/** What the new version brings. */
	public String des;
	/** Size of the package in bytes. */
	public long size;
	/** Bytes downloaded so far. */
	public long offset;

	/** Reads Data{url, name, vcode, des, size} of the version check's reply; a reply without them leaves them unset. */
	public ApkUtil(String json) {
		try {
			JSONObject data = new JSONObject(json).getJSONObject("Data");
			url = data.getString("url");
			name = data.optString("name");
			vcode = data.optString("vcode");
			des = data.optString("des");
			size = data.getLong("size");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public synchronized void addOffset(int length) {
		offset += length;
	}
}
