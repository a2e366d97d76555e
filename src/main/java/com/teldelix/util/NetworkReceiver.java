/*
 * Stops all downloads whenever a broadcast arrives while WiFi is absent or disconnected. Mobile
 * data being available does not prevent the shutdown.
 */
package com.teldelix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teldelix.download.DownloadExcutor;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        /**获取连接管理对象ConnectivityManager。*/
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // 没有可用的WiFi时停止下载
        if (wifiNetInfo == null || !wifiNetInfo.isConnected()) {
            // This runs on every such broadcast, and nothing here restarts downloads when WiFi
            // comes back.
            DownloadExcutor.getInstance().shutdown();
        }
    }
}
