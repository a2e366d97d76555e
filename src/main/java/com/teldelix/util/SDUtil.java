/*
 * Lists the root paths of the device's storage volumes, both internal storage and SD cards, by
 * calling StorageManager's getVolumePaths through reflection. Null is returned if the lookup or
 * the call fails.
 */
package com.teldelix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Description:通过反射调用获取内置存储和外置sd卡根路径(通用)
 */

public class SDUtil {

    @SuppressLint("NewApi")
    public static String[] StorePathList(Context mActivity) {
        String[] paths = null;
        StorageManager mStorageManager = (StorageManager) mActivity
                .getSystemService(Context.STORAGE_SERVICE);
        Class<StorageManager> storageManagerClass = StorageManager.class;
        Method getVolumePaths;
        try {
            // The method is looked up by name at runtime. A missing method or a failed invoke is
            // only printed.
            getVolumePaths = storageManagerClass.getMethod("getVolumePaths");
            getVolumePaths.setAccessible(true);
            Object invoke = getVolumePaths.invoke(mStorageManager);
            invoke = (String[]) invoke;
            paths = (String[]) invoke;
        } catch (NoSuchMethodException noSuch) {
            noSuch.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // This is still null after any caught failure, so callers must check for null before using
        // the array.
        return paths;

    }

}
