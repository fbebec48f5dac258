/*
 * The as? cast and the safe call turn a missing InputMethodManager into a no-op. Flag 0 hides the
 * keyboard without the implicit-only restriction.
 */
package com.velnovio.base.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    /**
     * Hides the soft keyboard that [view]'s window shows.
     */
    @JvmStatic
    fun hideSoftInput(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
