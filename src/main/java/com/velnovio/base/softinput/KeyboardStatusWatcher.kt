/*
 * Detects the soft keyboard by showing a zero-width, full-height popup that resizes with the input
 * method, and reports (showed, height) to listener. Each global layout of the popup measures its
 * visible frame. If the frame is more than a third of the screen shorter than the root view, the
 * keyboard counts as shown, and its height is corrected for the status and navigation bars. Hiding
 * is reported only when the state goes from shown to hidden. Dismissing the popup, which also
 * happens when the owner is destroyed, resets the state first.
 */
package com.velnovio.base.softinput

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.velnovio.base.extensions.getNavBarHeight
import com.velnovio.base.extensions.getScreenHeight
import com.velnovio.base.extensions.hasNavBar
import com.velnovio.base.extensions.isFullScreen
import com.velnovio.base.extensions.isPortrait
import com.velnovio.base.log.DebugLog

/**
 * 监听软键盘状态变化
 */
open class KeyboardStatusWatcher(
        private val activity: FragmentActivity?,
        private val owner: LifecycleOwner?,
        private val listener: (showed: Boolean, keyboardHeight: Int) -> Unit) :
        PopupWindow(activity), ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Visible frame height from the previous layout pass, so repeated layouts with the same height
     * are ignored.
     */
    private var lastWindowHeight = 0
    private var keyboardHeight = 0
    // -1: 未知, 0: 隐藏, 1: 显示
    private var keyboardState = -1

    companion object Logger {
        fun log(subTag: String = "", message: String) {
            DebugLog.log("KbSW-${subTag}", message)
        }
    }

    private val rootView: View? by lazy {
        activity?.window?.decorView?.rootView
    }

    private val popupView: FrameLayout? by lazy {
        activity?.let {
            FrameLayout(it).apply {
                this.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // The popup's own layout passes drive onGlobalLayout; rootView only supplies the
                // full height to compare against.
                this.viewTreeObserver.addOnGlobalLayoutListener(this@KeyboardStatusWatcher)
            }
        }
    }

    init {
        contentView = popupView
        // ADJUST_RESIZE makes the popup window shrink when the keyboard appears, which is what the
        // height measurement relies on.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED
        // Zero width keeps the popup invisible while its full height follows the resize.
        width = 0
        height = WindowManager.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(0))
        // Deferred to the root view's message queue so the popup is shown after the current work
        // on that view.
        rootView?.post(object : Runnable {
            override fun run() {
                showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0)
            }
        })
        // Dismissing here resets the state, so a shown keyboard is reported as hidden before the
        // popup closes.
        owner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                dismiss()
            }
        })
    }

    private fun resetKeyboardState() {
        keyboardHeight = 0
        // Only a shown state produces a callback, so the unknown (-1) and hidden states stay
        // silent.
        if (keyboardState == 1) {
            keyboardState = 0
            listener.invoke(false, 0)
        }
    }

    override fun dismiss() {
        resetKeyboardState()
        super.dismiss()
    }


    /**
     * 当键盘弹出隐藏的时候会 调用此方法。
     */
    override fun onGlobalLayout() {
        val r = Rect()
        //获取当前界面可视部分
        popupView?.getWindowVisibleDisplayFrame(r)
        if (lastWindowHeight == r.bottom - r.top) {
            //View绘制前后高度一致 忽略
            return
        }
        lastWindowHeight = r.bottom - r.top
        val heightDiff = rootView?.height?.minus(lastWindowHeight)
        //获取屏幕的高度
        val screenHeight = activity?.getScreenHeight() ?: 0


        // For a 2400 px screen the threshold is 800: a root height of 2400 with a visible frame of
        // 1500 gives a difference of 900, which counts as shown.
        val minCheckHeight = screenHeight / 3
        val maxCheckHeight = screenHeight
        //大于屏幕高度1/3 且不超过屏幕高度 我们就认为软键盘弹起
        val isKeyboardShowed = heightDiff!! > minCheckHeight && heightDiff <= maxCheckHeight
        Logger.log(message = "heightDiff:${heightDiff},minCheckHeight:${minCheckHeight},maxCheckHeight:${maxCheckHeight}")
        Logger.log(message = "heightDiff:${heightDiff},是否软键盘显示:${isKeyboardShowed},state:${keyboardState}")
        when {
            isKeyboardShowed -> {
                keyboardState = 1
                keyboardHeight = if (activity?.isFullScreen() == true) {
                    heightDiff
                } else {
                    // Outside full screen the difference also contains the status bar, so its
                    // height is subtracted, for example 900 - 72 = 828.
                    heightDiff - activity?.let { getStatusBarHeight(it) }!!
                }
                Logger.log(message = "activity.hasNavBar:${activity?.hasNavBar()} ,activity.isNavBarShowed:${activity?.isNavBarShowed()}, activity.isPortrait:${activity?.isPortrait()}")
                // In portrait a visible navigation bar is also part of the difference and is
                // subtracted.
                if (activity?.hasNavBar() == true && activity?.isNavBarShowed() == true) {
                    activity?.let {
                        if (it.isPortrait()) {
                            Logger.log(message = "keyboardHeight:${keyboardHeight} ,activity.navBarHeight:${activity?.getNavBarHeight()}")
                            keyboardHeight -= it.getNavBarHeight()
                        }
                    }
                }
                listener.invoke(true, keyboardHeight)
            }
            else -> {
                resetKeyboardState()
            }
        }
    }
}
