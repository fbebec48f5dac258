/*
 * Each onChanged value is passed straight to the wrapped function, unchanged.
 */
package com.jalnelia.aclass.view

import androidx.lifecycle.Observer

/**
 * 使用lambda简写Observer的类
 */
internal class LambdaObserver<T>(private val function: (T) -> Unit) : Observer<T> {
    override fun onChanged(t: T) {
        function(t)
    }
}
