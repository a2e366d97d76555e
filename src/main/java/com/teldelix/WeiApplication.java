/*
 * Application subclass that sets up app-wide services at start and keeps state shared by
 * activities. onCreate starts the font helper and crash handler, creates the working directories
 * named in Contents, stores itself as the static instance, then configures the image loader.
 * Static helpers such as getCacheDirectory, getLoginvalue() and getStoreData read that stored
 * instance, so they rely on onCreate having run. Callers add and remove BaseActivity entries
 * through addActivity and removeActivity, and exit, finishNoLoginActivity and isActivityExist walk
 * that list. Login values and store data are read again from SharedPreferencesUtil on each call
 * rather than held between calls.
 */
package com.teldelix;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.teldelix.activity.BaseActivity;
import com.teldelix.activity.LoginActivity;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.Contents;
import com.teldelix.util.ImageCache;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.WeiHandler;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiApplication extends Application {
    /**
     * 静态对象实例。
      */
    private static WeiApplication instance = null;
    /**
     * Holds the map last built by a getLoginvalue overload or passed to setLoginvalue; each
     * getLoginvalue call replaces it with a fresh map.
     */
    public static HashMap<String, Object> loginvalue = new HashMap<>();
    /**
     * Filled lazily by getCache from ImageCache.getCache() and shared by every caller after that.
     */
    private static ImageCache cache = null;

    /**
     * Activity栈。
     */
    private List<BaseActivity> mLists = new LinkedList<>();

    /**
     * Set by initImageLoader during onCreate; getCacheDirectory fills it on demand if it is still
     * null.
     */
    private File mCacheDirectory;
    /**
     * Zero means no version code is held yet, so getVersionCode looks it up again; after a failed
     * lookup it stays 0 and the next call retries.
     */
    private int vsersioncode = 0;

    /**
     * 获得对象实例。
     *
     * @return 对象实例。
     */
    public static synchronized WeiApplication getInstance() {
        // Returns the object stored by onCreate; only when none is stored yet does it construct
        // one directly.
        if (instance == null) {
            instance = new WeiApplication();
        }
        return instance;
    }

    /**
     * 添加Activity。
     *
     * @param activity Activity。
     */
    public void addActivity(BaseActivity activity) {
        mLists.add(activity);
    }

    /**
     * 移除已销毁的Activity。
     *
     * @param activity Activity。
     */
    public void removeActivity(BaseActivity activity) {
        mLists.remove(activity);
    }

    /**
     * Matches the exact runtime class only, so a subclass of isClass does not count; stops at the
     * first match.
     */
    public boolean isActivityExist(Class<?> isClass) {
        boolean isExist = false;
        for (Activity tmp : mLists) {
            if (tmp.getClass().equals(isClass)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * 推出程序。
     */
    public void exit() {
        // Finishes each non-null tracked activity and cancels the notification tagged with the
        // package name and id 0. The finally block ends the process with System.exit(0) even when
        // the cancel throws, and mLists is never cleared because the process ends.
        try {
            for (Activity activity : mLists) {
                if (activity != null) {
                    activity.finish();
                }
            }
            NotificationManager notificationManager = (NotificationManager) ((Context) this).getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }
    }

    /**
     * Finishes every tracked activity other than the login screen. The last entry that is null or
     * the login screen is the only one kept in the list.
     */
    public void finishNoLoginActivity() {
        BaseActivity loginActivity = null;
        for (BaseActivity activity : mLists) {
            if (activity != null
                    && !activity.getComponentName().getClassName()
                    .equals(LoginActivity.class.getName())) {
                activity.finish();
            } else {
                loginActivity = activity;
            }
        }
        // The list is cleared after the loop rather than trimmed inside it, because removing from
        // a LinkedList during for-each throws ConcurrentModificationException. Example: [Main,
        // Login, Detail] finishes Main and Detail and leaves [Login].
        mLists.clear();
        if (loginActivity != null) {
            mLists.add(loginActivity);
        }
    }

    /**
     * Same teardown as exit() but uses the caller's context, and it does not end the process, so
     * the app keeps running once the activities finish.
     */
    public void exit(Context context) {
        try {
            for (Activity activity : mLists) {
                if (activity != null) {
                    activity.finish();
                }
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        // Stops the ShareSDK from running before the framework's low-memory handling, then asks
        // the VM for a garbage collection.
        ShareSDK.stopSDK(this);
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void onTerminate() {
        // Releases what TypefaceHelper.initialize set up in onCreate.
        TypefaceHelper.destroy();
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The typeface helper and crash handler start first so that the later setup steps already
        // run under them.
        TypefaceHelper.initialize(this);
        WeiHandler crashHandler = WeiHandler.getInstance();
        crashHandler.init(this);
        File fileapp = new File(Contents.HOME_DIR);
        File filememo = new File(Contents.imagepathmemo);
        File selectPath = new File(Contents.SELECT_TEMPORARY_PATH);
        File filedownload = new File(Contents.apkdir);
        // mkdirs creates missing parent directories too; its result is ignored, so a failed create
        // goes unreported.
        if (!fileapp.exists()) {
            fileapp.mkdirs();
        }
        if (!filememo.exists()) {
            filememo.mkdirs();
        }
        if(!filedownload.exists()){
            filedownload.mkdirs();
        }     
        if(!selectPath.exists()){
            selectPath.mkdirs();
        }
        // instance is assigned before initImageLoader and before any static helper can be called,
        // since those helpers dereference it.
        instance = this;
        initImageLoader(instance);
    }

    /**
     * Reads the stored instance, so calling it before onCreate runs fails; normally
     * initImageLoader has already filled the field.
     */
    public static File getCacheDirectory() {
        if (instance.mCacheDirectory == null) {
            instance.mCacheDirectory = StorageUtils.getCacheDirectory(instance);
        }
        return instance.mCacheDirectory;
    }

    private void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context);
        mCacheDirectory = cacheDir;
        // Tries to create an imageCache subdirectory under the cache directory; if mkdir fails,
        // cacheDir is fetched again.
        File imagecachedir = new File(cacheDir.getAbsolutePath() + "/imageCache");
        if (!imagecachedir.exists()) {
            if (!imagecachedir.mkdir()) {
                cacheDir = StorageUtils.getCacheDirectory(context);
            }
        }
        // Defaults: loadb as the placeholder, memory and disk caching, downsampling by powers of
        // two, RGB_565 at 2 bytes per pixel instead of 4, and EXIF orientation applied.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loadb).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).resetViewBeforeLoading(false).build();
        // Priority is NORM_PRIORITY - 2, which is 5 - 2 = 3. LIFO loads the most recently
        // requested images first, which suits fast-scrolling lists.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(defaultOptions).writeDebugLogs().build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Builds a new map on each call from preferences. The preference keys are read exactly as
     * written, with a leading space, while the map keys have none.
     */
    public static HashMap<String, Object> getLoginvalue() {
        SharedPreferencesUtil sharedPreferencesHelper = SharedPreferencesUtil.getInstance(instance);
        loginvalue = new HashMap<>();
        loginvalue.put("username", sharedPreferencesHelper.getStringValue(" username"));
        loginvalue.put("password", sharedPreferencesHelper.getStringValue(" password"));
        return loginvalue;
    }

    /**
     * Same as getLoginvalue() but takes the caller's context, so it does not depend on the stored
     * instance.
     */
    public static HashMap<String, Object> getLoginvalue(Context contenxt) {
        SharedPreferencesUtil sharedPreferencesHelper = SharedPreferencesUtil.getInstance(contenxt);
        loginvalue = new HashMap<String, Object>();
        loginvalue.put("username", sharedPreferencesHelper.getStringValue(" username"));
        loginvalue.put("password", sharedPreferencesHelper.getStringValue(" password"));
        return loginvalue;
    }

    public static void setLoginvalue(HashMap<String, Object> loginvalue) {
        WeiApplication.loginvalue = loginvalue;
    }

    /**
     * Caches the first nonzero result; GET_SIGNATURES is requested, but only versionCode is used.
     */
    public int getVersionCode(Context context) {
        if (vsersioncode != 0) {
            return vsersioncode;
        }
        try {
            vsersioncode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            vsersioncode = 0;
            e.printStackTrace();
        }
        return vsersioncode;

    }

    public ImageCache getCache() {
        if (cache == null) {
            cache = ImageCache.getCache();
        }
        return cache;
    }

    /**
     * Prefixes the name with "V", e.g. "1.2" becomes "V1.2"; returns an empty string if the
     * package lookup fails.
     */
    public String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = "V" + context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取注册的商家ID
     */
    public static int getStoreID() {
        // Returns 0 when no store data parses or it lacks an integer "id".
        JSONObject myshopinfojo = getStoreData();
        int storeID = 0;
        if (myshopinfojo == null) {
            return storeID;
        }
        try {
            storeID = myshopinfojo.getInt("id");
        } catch (JSONException e) {
            Log.e("getStoreData", "StoreID解析异常：" + e.getMessage());
            e.printStackTrace();
        }
        return storeID;
    }

    /**
     * 获取注册的商家信息
     */
    public static JSONObject getStoreData() {
        // Reads the "myshop" preference and parses it as JSON; returns null when parsing throws
        // JSONException.
        SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(getInstance());
        String myshopinfo = helper.getStringValue("myshop");
        JSONObject myshopinfojo = null;
        try {
            myshopinfojo = new JSONObject(myshopinfo);
        } catch (JSONException e) {
            Log.e("getStoreData", "StoreData解析异常：" + e.getMessage());
            e.printStackTrace();
        }
        return myshopinfojo;
    }
}
