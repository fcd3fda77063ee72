/*
 * Reports the device's connection state from ConnectivityManager's active network and the carrier
 * name from TelephonyManager. Each network check goes through activeNetwork, so a missing system
 * service or no active network gives false, "NONE" or "" rather than an exception.
 */
package com.yx.basic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's network state.
 */
public final class NetUtil {

    private NetUtil() {
    }

    /**
     * Null when the connectivity service is unavailable or no network is active, so every caller
     * tests for null first.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetWorkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** The kind of the connection: "WIFI", "MOBILE", "ETHERNET", "OTHER" or "NONE". */
    public static String getNetWorkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected reports "NONE", the same as having no
        // network.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            // Any other type, such as VPN or Bluetooth, falls through to "OTHER".
            default:
                return "OTHER";
        }
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The access point name of a mobile connection ("" on others).
     */
    public static String getNetWorkApn(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Extra info is read only for a mobile network, and a null value becomes "".
        return info == null || info.getType() != ConnectivityManager.TYPE_MOBILE
                || info.getExtraInfo() == null ? "" : info.getExtraInfo();
    }

    public static String getTelecomOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Gives "" when the telephony service is missing; otherwise the operator name as the
        // system reports it, which can itself be empty.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }
}
