/*
 * Broadcast receiver that turns connectivity-change broadcasts into onConnected or onDisconnected
 * on an optional listener, based on whether NetworkUtils reports a network available; other
 * actions and a null listener cause no call.
 */
package com.jalnelia.aclass.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.text.TextUtils
import com.velnovio.utils.NetworkUtils

class KNetworkChangeReceiver(private val listener: NetworkChangeListener?) :
    BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.action)) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                listener?.onConnected()
            } else {
                listener?.onDisconnected()
            }
        }
    }

    interface NetworkChangeListener {
        fun onDisconnected()
        fun onConnected()
    }
}
