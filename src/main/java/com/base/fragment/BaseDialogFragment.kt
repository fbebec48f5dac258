/*
 * Base dialog fragment that shows a full-screen dialog with no title and clears its viewCache in
 * onDestroyView. setupWindow, when a subclass calls it, applies a window animation and immersive
 * flags that hide the status and navigation bars. It also keeps the window from taking focus and
 * makes the navigation bar transparent.
 */
package com.base.fragment

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.base.common.DialogStyles

open class BaseDialogFragment : DialogFragment() {
    private var viewCache: HashMap<*, *>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, DialogStyles.fullScreen)
    }

    open fun setupWindow() {
        // dialog!! throws if this is called before the dialog exists, so setupWindow must run
        // after the dialog has been created.
        val window = dialog!!.window
        if (window != null) {
            window.setWindowAnimations(DialogStyles.windowAnimation)
            val decorView = window.decorView
            decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
        // FLAG_NOT_FOCUSABLE stops the dialog window from taking key input focus.
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        // navigationBarColor exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog?.window?.navigationBarColor = Color.TRANSPARENT
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    open fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }
}
