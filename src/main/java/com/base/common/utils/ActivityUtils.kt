/*
 * Keeps a weak reference to the most recently initialized activity; each init replaces the
 * previous one.
 */
package com.base.common.utils

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Holds the activity that last set itself up through [init], weakly, so a finished activity is
 * not kept alive.
 */
object ActivityUtils {
    private var current: WeakReference<Activity>? = null

    @JvmStatic
    fun init(activity: Activity) {
        current = WeakReference(activity)
    }
}
