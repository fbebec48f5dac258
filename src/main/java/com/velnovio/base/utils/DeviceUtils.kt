/*
 * Returns the device model string taken straight from Build.MODEL.
 */
package com.velnovio.base.utils

import android.os.Build

object DeviceUtils {
    private val hardwareKey = "Hardware"
    private val cpuInfoPath = "/proc/cpuinfo"

    /**
     * 获取手机型号
     */
    fun getModel(): String {
        return Build.MODEL
    }


}
