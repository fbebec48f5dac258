/*
 * Hiding always uses GONE, which also gives up layout space, and never INVISIBLE. setViewEnabled
 * takes the view as a parameter.
 */
package com.velnovio.base.extensions

import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Visible when [visible] is true, otherwise gone.
 */
fun View.visibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun setViewEnabled(view: View, enabled: Boolean) {
    view.isEnabled = enabled
}
