/*
 * Base FrameLayout for UI views: subclasses return their root from getView, bind data in
 * attachProvider and clean up in onRelease.
 */
package com.velnovio.eduui.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.base.whiteboard.PxxUiDataProvider

abstract class BaseUiView(context: Context) : FrameLayout(context) {

    protected var pxxUIProvider: PxxUiDataProvider? = null

    abstract fun getView(): View

    /**
     * Posts to the main looper, so queued work runs on the UI thread.
     */
    protected var uiHandler: Handler = Handler(Looper.getMainLooper())

    //UI数据以及监听绑定
    open fun attachProvider(pxxUIProvider: PxxUiDataProvider) {
        this.pxxUIProvider = pxxUIProvider
    }

    open fun onRelease() {

    }
}
