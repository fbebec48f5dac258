/*
 * A ViewModel base class whose launch starts a coroutine in viewModelScope, so the returned Job is
 * cancelled when the ViewModel is cleared.
 */
package com.velnovio.framework.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * ViewModel封装基类
 */
open class BaseViewModel : ViewModel() {

    // loading处理
    private val loadingState: MutableLiveData<Boolean> = MutableLiveData()


    // 协程请求的协程体封装
    fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch {
            block()
        }
    }

}
