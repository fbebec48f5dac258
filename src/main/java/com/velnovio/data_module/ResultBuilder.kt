/*
 * Turns an ApiResponse into calls on caller-supplied callbacks, showing a toast for problems the
 * callbacks do not claim. ResultBuilder holds the callbacks. observeState connects parseData to a
 * LiveData, so each emitted response is dispatched by its subtype. parseData then runs onComplete,
 * except for failure code 24. parseDataNoToast routes the same way, but failures reach only
 * onFailed, and the only toast is for transport errors.
 */
package com.velnovio.data_module

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.velnovio.data_module.enitiy.ApiErrorResponse
import com.velnovio.data_module.enitiy.ApiFailedResponse
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.ApiSuccessResponse
import com.velnovio.data_module.global.UserLiveData
import com.velnovio.framework.getAppContext
import com.velnovio.framework.executors.AppExecutors
import com.velnovio.framework.ktx.toastShort
import com.velnovio.framework.ktx.toastWithDuration
import com.velnovio.proxy.ServiceLocator
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Filled in by the caller's builder lambda; every callback left unset does nothing.
 */
class ResultBuilder<T> {
    var value: T? = null
    var onSuccess: (data: T?) -> Unit = {}
    /**
     * Returning true means the caller handled it; the default false lets parseData show its own
     * toast.
     */
    var onFailedOrError: (code: Int?, msg: String?, error: Throwable?) -> Boolean = { _, _, _ -> false }
    var onFailed: (code: Int?, msg: String?) -> Unit = { _, _ -> }
    var onError: (error: Throwable?) -> Unit = {
        //code为-1
    }
    var onComplete: () -> Unit = {}
}

/**
 * Read once, when this file's top-level properties are first initialised, so the app context must
 * already exist.
 */
val netUsefulMessage: String = getAppContext().getString(R.string.str_net_usefull)


fun <T> MutableLiveData<ApiResponse<T?>>.observeState(
    owner: LifecycleOwner,
    listenerBuilder: ResultBuilder<T>.() -> Unit
) {
    observe(owner, Observer { response ->
        response.parseData(listenerBuilder)
    })
}

fun <T> ApiResponse<T?>.parseData(listenerBuilder: ResultBuilder<T>.() -> Unit) {
    // Built fresh for each response, so callbacks never carry over between responses.
    val listener = ResultBuilder<T>().also(listenerBuilder)
    listener.value = this.data
    when (this) {
        is ApiSuccessResponse -> {
            // If onSuccess throws, the response's msg and error are overwritten, and it is
            // reported as code -1; the handled flag is ignored and no toast appears.
            try {
                listener.onSuccess(this.data)
            } catch (e: Exception) {
                this.msg = getAppContext().getString(R.string.str_net_usefull)
                this.error = e
                e.printStackTrace()
                listener.onFailedOrError(-1, this.msg, this.error)
            }
        }
        is ApiFailedResponse -> {
            listener.onFailed(this.code, this.msg)
            // onFailed runs first, then onFailedOrError with the same code and msg and a null
            // error.
            val handled = listener.onFailedOrError(this.code, this.msg, null)
            when (code) {
                7 -> {
                    // Code 7 ignores the handled flag; it does nothing unless the user is
                    // permitted, and it resets the tracker 1000 ms after the toast.
                    GlobalScope.launch(AppExecutors.dispatchers.main) {
                        if (!UserLiveData.getInstance().isPermitted()) {
                            return@launch
                        }
                        this@parseData.msg?.run { toastWithDuration(this, 1) }
                        delay(1000)
                        ServiceLocator.getProgressTracker().reset()
                    }
                }
                // Returns early, so onComplete is skipped for this code.
                24 -> {
                    //不回调onComplete
                    return
                }
                else -> {
                    // A null msg shows no toast even when unhandled.
                    if (!handled)
                        this.msg?.run {
                            GlobalScope.launch(AppExecutors.dispatchers.main) {
                                toastShort(this@run)
                            }
                        }
                }
            }
        }
        is ApiErrorResponse -> {
            listener.onError(this.throwable)
            // Every transport error uses code -1 and the same fixed message, whatever the
            // throwable.
            val handled = listener.onFailedOrError(-1, netUsefulMessage, this.throwable)
            if (!handled)
                GlobalScope.launch(AppExecutors.dispatchers.main) {
                    toastShort(netUsefulMessage)
                }
        }
    }
    listener.onComplete()
}

fun <T> ApiResponse<T?>.parseDataNoToast(listenerBuilder: ResultBuilder<T>.() -> Unit) {
    // Unlike parseData, listener.value is never set here.
    val listener = ResultBuilder<T>().also(listenerBuilder)
    when (this) {
        is ApiSuccessResponse -> {
            try {
                listener.onSuccess(this.data)
            } catch (e: Exception) {
                this.msg = getAppContext().getString(R.string.str_net_usefull)
                this.error = e
                listener.onFailedOrError(-1, this.msg, this.error)
            }
        }
        is ApiFailedResponse -> {
            listener.onFailed(this.code, this.msg)
        }
        is ApiErrorResponse -> {
            listener.onError(this.throwable)
            val handled = listener.onFailedOrError(-1, netUsefulMessage, this.throwable)
            if (!handled)
                GlobalScope.launch(AppExecutors.dispatchers.main) {
                    toastShort(netUsefulMessage)
                }
        }
    }
    // Runs for every outcome, code 24 included.
    listener.onComplete()
}
