/*
 * Reads the navigation bar height from the framework dimen resource and measures the display
 * height. hasNavBar and getNavBarHeight share one identifier lookup, where 0 means the resource
 * was not found.
 */
package com.velnovio.base.extensions

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.view.WindowManager

fun Context.getNavBarHeight(): Int {
    var result = 0
    val resourceId = getNavBarResourceId()
    // Without the resource the height stays 0.
    if (resourceId != 0) {
        result = resources.getDimensionPixelSize(resourceId)
    }
    return result
}

fun Context.hasNavBar(): Boolean {
    return getNavBarResourceId() != 0
}

private fun Context.getNavBarResourceId(): Int {
    return resources.getIdentifier("navigation_bar_height", "dimen", "android")
}

fun Context.getScreenHeight(): Int {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val point = Point()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        // getRealSize includes system decoration areas such as the navigation bar, while the
        // getSize fallback excludes them.
        wm.defaultDisplay.getRealSize(point)
    } else {
        wm.defaultDisplay.getSize(point)
    }
    return point.y
}
