/*
 * Reports whether ConnectivityManager has an active network that is connected; a missing manager
 * or no active network both give false.
 */
package com.ralrevia.nwpufindseats.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetInfo {

    /** 当前是否有可用的网络连接 */
    public boolean isNetConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
