package com.teldelix.util;

import android.os.Environment;

/**
 * Server addresses and working folders. Every base URL comes from one setting, the system property
 * "teldelix.server", which defaults to the backend stand-in on this machine.
 */
public class Contents {
	public static final String SERVER = System.getProperty("teldelix.server", "http://127.0.0.1:8080");

	public static String URL_HTTP = SERVER;
	public static String URL_FINANCE = SERVER;
	public static String URL_SEARCH = SERVER;
	public static String URL_WISH = SERVER;
	public static String PIC_URL_HTTP = SERVER;
	public static String ACTIVITY_URL_HTTP = SERVER;
	public static String url_image = SERVER + "/";
	/** A store's web page is SHOP_URL_HTTP + its id + ".html". */
	public static String SHOP_URL_HTTP = SERVER + "/shop/";

	/** Login token sent with every request; empty until a login succeeds. */
	public static String TOKEN = "";
	/** Version sent as "v" when the package version cannot be read. */
	public static String VERSION_CODE = "1";

	public static final String HOME_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/teldelix/";
	public static final String imagepath = HOME_DIR + "image/";
	public static final String imagepathmemo = HOME_DIR + "memo/";
	public static final String SELECT_TEMPORARY_PATH = HOME_DIR + "select/";
	public static final String apkdir = HOME_DIR + "download/";
	public static final String apkpath = apkdir + "teldelix.apk";
}
