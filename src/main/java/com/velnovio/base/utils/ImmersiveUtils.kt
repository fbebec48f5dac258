/*
 * A null activity skips both steps. A null container still gets the transparent bar but no
 * padding. The bar is always set before the padding.
 */
package com.velnovio.base.utils

import android.app.Activity
import android.view.View
import com.velnovio.utils.statusbar.StatusBarHelper

object ImmersiveUtils {

    /**
     * Draws the page behind a transparent status bar and pads [container] down by the bar's
     * height so its content stays visible.
     */
    fun applyImmersive(container: View?, activity: Activity?) {
        if (activity == null) {
            return
        }
        StatusBarHelper.setTransparentStatusBar(activity)
        if (container != null) {
            StatusBarHelper.applyStatusBarPadding(container)
        }
    }
}
