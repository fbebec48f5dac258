/*
 * Pushes a view's content below the display cutout by growing its top padding by the height
 * NotchHelper reports for the activity.
 */
package com.velnovio.base.utils

import android.app.Activity
import android.view.View

object NotchPaddingHelper {

    /**
     * Adds the notch height to [view]'s top padding so its content is not covered by the cutout.
     */
    fun apply(view: View?, activity: Activity?) {
        if (view == null) {
            return
        }
        val notchHeight = NotchHelper.getNotchHeight(activity)
        // A height of zero means there is no cutout and the padding is left alone. Each call adds
        // the height again, so applying it twice to one view doubles the offset.
        if (notchHeight > 0) {
            view.setPadding(view.paddingLeft, view.paddingTop + notchHeight, view.paddingRight, view.paddingBottom)
        }
    }
}
