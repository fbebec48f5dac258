/*
 * Reads battery charge level and charging state from the system battery service and the sticky
 * battery broadcast.
 */
package com.velnovio.base.utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

object BatteryUtils {

    /**
     * 获取电池电量
     */
    @JvmStatic
    fun getBatteryCapacity(context: Context): Int {
        // The capacity property is the remaining charge as a whole percentage.
        val batteryManager = context.applicationContext.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val batteryCapacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

        return batteryCapacity

    }


    /**
     * 判断是否正在充电
     */
    @JvmStatic
    fun isCharging(context: Context): Boolean {
        // Registering with a null receiver only returns the last sticky battery intent, without
        // subscribing to updates.
        val batteryStatus = context.applicationContext.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        // Both charging and full count as charging; a missing intent or status gives null or -1,
        // so the result is false.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }

}
