/*
 * @JvmStatic lets Java call DialogExtensions.centerOnShow directly. A dialog without a window is
 * left untouched.
 */
package com.velnovio.base.extensions

import android.app.Dialog
import android.view.Gravity

object DialogExtensions {

    /**
     * Centres a dialog's window on the screen; call after show().
     */
    @JvmStatic
    fun centerOnShow(dialog: Dialog) {
        dialog.window?.setGravity(Gravity.CENTER)
    }
}
