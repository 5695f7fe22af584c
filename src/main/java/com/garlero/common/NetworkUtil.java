/*
 * Reads the active network from ConnectivityManager and reports its type, its subtype and whether
 * it is available. Each method falls back to -1 or false when there is no active network.
 */
package com.garlero.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 获取网络信息
 *
 */
public class NetworkUtil {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    /**
     * 获取当前网络类型
     * @param context
     * @return
     *      0：移动网络
     *      1：无线网络
     *      -1：无网络
     */
    public static int getNetworkType(Context context){
        NetworkInfo netInfo = getNetworkInfo(context);
        // The type is a ConnectivityManager constant, e.g. TYPE_MOBILE (0) or TYPE_WIFI (1).
        return netInfo != null ? netInfo.getType() : -1;
    }

    /**
     * 获取当前网络的子类型
     * @param context
     * @return 网络子类型，-1：无网络
     */
    public static int getNetworkSubtype(Context context){
        NetworkInfo netInfo = getNetworkInfo(context);
        return netInfo != null ? netInfo.getSubtype() : -1;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo netInfo = getNetworkInfo(context);
        // A network that is present but not available also yields false.
        return netInfo != null ? netInfo.isAvailable() : false;
    }
}
