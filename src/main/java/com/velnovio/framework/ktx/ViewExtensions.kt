/*
 * Shortcuts that route click listeners through ClickDebouncer, so every listener set here shares
 * its single debounce window.
 */
package com.velnovio.framework.ktx

import android.view.View

/**
 * [view] 设置单击事件以及过滤重复点击
 *
 * [listener] 点击事件
 */
fun setOnSingleClickListener(view: View, listener: View.OnClickListener?) {
    ClickDebouncer.setOnSingleClickListener(view, listener)
}

fun View.setOnSingleClickListener(onClickListener: (View) -> Unit) {
    ClickDebouncer.setOnSingleClickListener(this, object : View.OnClickListener {
        override fun onClick(v: View?) {
            // The lambda receives the view the listener was set on, not the v argument.
            onClickListener(this@setOnSingleClickListener)
        }
    })
}
