/*
 * Helpers for system bars: the status bar height read from the platform dimen resource, and
 * whether an Activity's decor view holds a navigation bar background child.
 */
package com.velnovio.base.softinput

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.ViewGroup

//获取状态栏高度
fun getStatusBarHeight(context: Context): Int {
    val resourceId: Int = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    // A missing resource gives id 0, so the height falls back to 24 dp converted with the system
    // display metrics.
    return if (resourceId > 0) {
        context.resources.getDimensionPixelSize(resourceId)
    } else {
        (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, Resources.getSystem().displayMetrics)).toInt()
    }
}

//判断Activity有无显示导航栏
fun Activity.isNavBarShowed(): Boolean {
    var index: Int? = null
    val decorView = window.decorView as ViewGroup?
    decorView?.let {
        for (i in 0 until it.childCount) {
            val childAt = it.getChildAt(i)
            // Children without an id (-1) are skipped, since looking up their entry name would
            // throw.
            if (childAt.id != -1 && resources.getResourceEntryName(it.getChildAt(i).id) == "navigationBarBackground") {
                index = i
                break
            }
        }
        return index != null
    } ?: return false
}
