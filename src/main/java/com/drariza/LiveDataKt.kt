/*
 * Sets a MutableLiveData value from a Runnable handed to ThreadUtils.postToMainThread, rather than
 * immediately.
 */
package com.drariza

import androidx.lifecycle.MutableLiveData
import com.velnovio.utils.ThreadUtils

fun <T> MutableLiveData<T>.postSny(value: T) {
    ThreadUtils.postToMainThread(object : Runnable {
        override fun run() {
            this@postSny.setValue(value)
        }
    })
}
