/*
 * Runs a one-time teardown when a lifecycle owner is destroyed, or earlier when an Activity pauses
 * while finishing. The owner's destroy() is called only if it implements DestroyCallback, and then
 * the observer removes itself from the owner's lifecycle.
 */
package com.velnovio.base.observers

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 监听页面生命周期变化
 * 当页面：
 *      1.销毁
 *      2.暂停且正在关闭
 * 回调
 */
class DestroyComponentObserver : DefaultLifecycleObserver {

    /**
     * Set on the first dispatch, so a finishing Activity that reaches both onPause and onDestroy
     * gets the callback only once.
     */
    private val destroyed = AtomicBoolean(false)

    interface DestroyCallback {
        fun destroy()
    }

    private fun dispatchDestroy(owner: LifecycleOwner) {
        if (destroyed.get()) return
        destroyed.getAndSet(true)
        if (owner is DestroyCallback) {
            owner.destroy()
        }
        owner.lifecycle?.removeObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        dispatchDestroy(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        if (owner is Activity && owner.isFinishing) {
            dispatchDestroy(owner)
        }
    }

}
