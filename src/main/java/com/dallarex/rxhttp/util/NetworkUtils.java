/*
 * Reports whether the device has a usable network: true only when ConnectivityManager returns an
 * active network that is marked available.
 */
package com.dallarex.rxhttp.util;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 网络工具类
 */

public class NetworkUtils {

    /**
     * 检查网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return mgr.getActiveNetworkInfo() != null && mgr.getActiveNetworkInfo().isAvailable();
    }
}
