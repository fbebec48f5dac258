/*
 * Wraps click listeners so that a click is forwarded only when more than 500 ms have passed since
 * the last accepted click, or when the clock has moved back. lastClickTime is one value shared by
 * every wrapped view, so a click on one view also blocks clicks on the others.
 */
package com.velnovio.framework.ktx

import android.view.View

object ClickDebouncer {

    private var lastClickTime: Long = 0

    fun setOnSingleClickListener(view: View, listener: View.OnClickListener?) {
        view.setOnClickListener(DebouncedClickListener(listener, view))
    }

    private class DebouncedClickListener(
        private val listener: View.OnClickListener?,
        private val target: View
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val currentTime = System.currentTimeMillis()
            val elapsedTime = currentTime - lastClickTime
            // 距上次点击超过 500ms 或系统时间被回拨时才响应
            if (elapsedTime > 500 || elapsedTime < 0) {
                lastClickTime = currentTime
                listener?.onClick(target)
            }
        }
    }
}
