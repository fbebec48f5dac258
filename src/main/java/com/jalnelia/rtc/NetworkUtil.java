/*
 * Classifies the active connection in two steps: currentType() sorts it by transport through
 * ConnectivityManager, and mobileType() sorts cellular links by radio subtype into a generation.
 * Both always return one of the NET_* constants.
 */
package com.jalnelia.rtc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The device's current network as a small number for stats and headers:
 * 0 none, 1 wifi, 2 2G, 3 3G, 4 4G, 5 5G, 6 ethernet, 7 other mobile. NetTypeNames names them.
 */
public class NetworkUtil {
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_4G = 4;
    public static final int NET_5G = 5;
    public static final int NET_ETHERNET = 6;
    public static final int NET_MOBILE = 7;

    public static int currentType(Context context) {
        // A null context, a missing service, no active network, or a network that is not yet
        // connected all report NET_NONE.
        if (context == null) {
            return NET_NONE;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return NET_NONE;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NET_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return NET_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                return mobileType(info.getSubtype());
            default:
                // Other connected transports, such as Bluetooth or VPN, are reported as NET_MOBILE
                // rather than NET_NONE.
                return NET_MOBILE;
        }
    }

    /**
     * Groups TelephonyManager subtypes by generation, so NETWORK_TYPE_HSPAP gives NET_3G and
     * NETWORK_TYPE_LTE gives NET_4G. Subtypes not listed here, including unknown ones, fall back
     * to NET_MOBILE.
     */
    private static int mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NET_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NET_5G;
            default:
                return NET_MOBILE;
        }
    }
}
