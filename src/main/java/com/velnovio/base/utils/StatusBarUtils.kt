/*
 * Sizes a status-bar spacer view to StatusBarHelper's height. A null view, activity or layout
 * params leaves the view unchanged.
 */
package com.velnovio.base.utils

import android.app.Activity
import android.view.View
import com.velnovio.utils.statusbar.StatusBarHelper

object StatusBarUtils {

    /**
     * Makes a placeholder view exactly as tall as the status bar, so the content below it starts
     * under the bar when the page draws behind it.
     */
    fun fitStatusBar(statusBarView: View?, activity: Activity?) {
        if (statusBarView == null || activity == null) {
            return
        }
        // Params are null until the view has been given layout params, for example before it is
        // added to a parent.
        val params = statusBarView.layoutParams ?: return
        params.height = StatusBarHelper.getStatusBarHeight(activity)
        // Assigning the params back makes the view lay out again. Changing the height field alone
        // would not take effect.
        statusBarView.layoutParams = params
    }
}
