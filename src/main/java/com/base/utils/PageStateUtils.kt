/*
 * onPageStop stamps lastStopTime from the boot-based elapsed clock, which wall-clock changes do
 * not move; only this object can write it.
 */
package com.base.utils

import android.os.SystemClock

object PageStateUtils {

    /** When a page last stopped (elapsed realtime, ms); 0 before any stop. */
    @Volatile
    var lastStopTime: Long = 0
        private set

    fun onPageStop() {
        lastStopTime = SystemClock.elapsedRealtime()
    }
}
