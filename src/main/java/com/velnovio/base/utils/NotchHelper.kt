/*
 * hasNotch is just getNotchHeight above zero, and only the top inset counts. A cutout on a side
 * edge, as in landscape, gives 0, so hasNotch reports false.
 */
package com.velnovio.base.utils

import android.app.Activity
import android.os.Build

/**
 * Display cutout (notch) queries; both answer "none" before API 28 or before the window is attached.
 */
object NotchHelper {

    fun hasNotch(activity: Activity?): Boolean {
        return getNotchHeight(activity) > 0
    }

    /**
     * Height in pixels of the cutout at the top of the screen, 0 when there is none.
     */
    fun getNotchHeight(activity: Activity?): Int {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0
        }
        val cutout = activity.window?.decorView?.rootWindowInsets?.displayCutout ?: return 0
        return cutout.safeInsetTop
    }
}
