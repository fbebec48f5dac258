/*
 * Turns a coroutine's completion into two plain callbacks, so Java code can consume the result of
 * a Kotlin suspend function.
 */
package com.velnovio.framework.ktx

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Lets Java code call a suspend function: pass this as its Continuation and get the result in
 * onResponse, or the failure in onError. The subclass names the context to resume on.
 */
abstract class ApiCallback<T> : Continuation<T> {

    /**
     * The ContinuationInterceptor in this context, if any, picks the thread that resumeWith runs
     * on after the function suspends.
     */
    abstract override val context: CoroutineContext

    abstract fun onResponse(response: T)

    abstract fun onError(e: Throwable)

    /**
     * Called only if the function suspended. When Java calls a suspend function that finishes
     * without suspending, it gets the value as the call's return value, and neither callback
     * fires.
     */
    override fun resumeWith(result: Result<T>) {
        result.fold(::onResponse, ::onError)
    }
}
