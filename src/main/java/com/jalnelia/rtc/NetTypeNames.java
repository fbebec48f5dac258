/*
 * Maps NetworkUtil's network codes to short labels for display and logs.
 */
package com.jalnelia.rtc;

/**
 * Names of the network numbers NetworkUtil.currentType returns (and member device info carries).
 */
public class NetTypeNames {

    public static String nameOf(int netType) {
        switch (netType) {
            case NetworkUtil.NET_WIFI:
                return "WIFI";
            case NetworkUtil.NET_2G:
                return "2G";
            case NetworkUtil.NET_3G:
                return "3G";
            case NetworkUtil.NET_4G:
                return "4G";
            case NetworkUtil.NET_5G:
                return "5G";
            case NetworkUtil.NET_ETHERNET:
                return "ETHERNET";
            case NetworkUtil.NET_MOBILE:
                return "MOBILE";
            default:
                // NET_NONE (0) and any code outside 1..7 give an empty string, so nameOf(0) is ""
                // while nameOf(4) is "4G".
                return "";
        }
    }
}
