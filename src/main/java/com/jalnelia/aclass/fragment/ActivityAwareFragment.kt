/*
 * Base fragment that keeps the Activity it was attached to, cast from its context, and gives
 * subclasses that Activity, a log tag and empty initData and onViewDestroyed hooks.
 */
package com.jalnelia.aclass.fragment

import android.app.Activity
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import com.velnovio.framework.fragment.BaseFragment2

abstract class ActivityAwareFragment<VM : ViewModel, DB : ViewDataBinding> :
    BaseFragment2<VM, DB>() {

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name.
     */
    private val logTag: String = javaClass.simpleName

    private var activity3: Activity? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        activity3 = context as Activity
    }

    protected fun getActivity2(): Activity? {
        return activity3
    }

    protected fun getLogTag(): String {
        return logTag
    }

    override fun initData() {

    }

    override fun onViewDestroyed() {

    }

}
