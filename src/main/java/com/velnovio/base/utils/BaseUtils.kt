/*
 * Changes one system UI flag on an activity's decor view.
 */
package com.velnovio.base.utils

import android.app.Activity
import android.view.View

object BaseUtils {

    /**
     * Sets (true) or clears (false) the window's light status bar, the one drawn with dark icons.
     */
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        val decorView = activity.window.decorView
        // Starts from the current flags and sets or masks out only the light-status-bar bit, so
        // all other flags survive.
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (light) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
