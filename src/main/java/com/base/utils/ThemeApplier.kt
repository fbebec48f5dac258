/*
 * Toggles a view between VISIBLE and GONE, so a hidden view also gives up its layout space.
 */
package com.base.utils

import android.view.View

/**
 * 视图显示状态辅助类
 */
class ThemeApplier {

    /**
     * 静态辅助方法入口
     */
    companion object ThemeApplierInstance {
        fun setViewVisible(view: View, visible: Boolean) {
            if (visible) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
    }
}
