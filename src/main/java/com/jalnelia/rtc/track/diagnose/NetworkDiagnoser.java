/*
 * Offers static network checks. ping delegates to one shared PingTool instance, and getWifiSignal
 * turns the current Wi-Fi RSSI into a signal bar level.
 */
package com.jalnelia.rtc.track.diagnose;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Network checks for the classroom stats: ping a host (through PingTool) and read the Wi-Fi signal
 * level when a connectivity change reports Wi-Fi.
 */
public class NetworkDiagnoser {
    /**
     * Created once with the class and shared by every ping call.
     */
    private static final PingService PING = new PingTool();

    public static PingResult ping(String host, int count) {
        return PING.ping(host, count);
    }

    /**
     * Returns the Wi-Fi signal level 0..4, or -1 when the device is not on Wi-Fi.
     */
    public static int getWifiSignal(Context context, Intent intent) {
        // Any missing piece answers -1 instead of throwing: a null context, service or connection
        // info, or an active network that is absent, not connected or not Wi-Fi.
        if (context == null) {
            return -1;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return -1;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return -1;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return -1;
        }
        // With 5 levels, calculateSignalLevel maps the RSSI onto 0..4, weakest to strongest.
        return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
    }
}
