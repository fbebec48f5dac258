/*
 * Reads the active network from ConnectivityManager and reduces it to a single int.
 */
package com.jalnelia.aclass.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Current network state as YkService reads it.
 */
public class NetworkUtils {

    /**
     * The connected network's type (ConnectivityManager.TYPE_MOBILE 0, TYPE_WIFI 1, or another type), or -1 when
     * there is no connected network.
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service also gives -1.
        if (manager == null) {
            return -1;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as disconnected and gives
        // -1.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
