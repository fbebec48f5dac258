/*
 * A MutableLiveData whose observe, observeForever and removal calls do nothing. No observer is
 * ever registered, so setting a value notifies no one, but getValue still returns it.
 */
package com.velnovio.framework.ktx

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 *
 * 沉默型 LiveData
 * 调用以下方法不产生回调
 * [observe] [observeForever] [removeObserver] [removeObservers]
 */
class SilentLiveData<T : Any?> : MutableLiveData<T>() {

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
    }

    override fun observeForever(observer: Observer<in T>) {
    }

    override fun removeObserver(observer: Observer<in T?>) {
    }

    override fun removeObservers(owner: LifecycleOwner) {
    }
}
