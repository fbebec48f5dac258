/*
 * Fetches the client URL configuration for the given keys in a coroutine started by the inherited
 * launch. The repository's ApiResponse is published through urlConfigResult for observers, and the
 * repository is created on the first request.
 */
package com.jalnelia.aclass.view_model

import androidx.lifecycle.MutableLiveData
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.ClientUrlConfig
import com.velnovio.data_module.enitiy.TodoCount
import com.velnovio.data_module.repository.MainRepository
import com.velnovio.framework.viewmodel.BaseViewModel

class MainViewModel : BaseViewModel() {

    val urlConfigResult: MutableLiveData<ApiResponse<ClientUrlConfig>> = MutableLiveData()
    private val todoCountResult: MutableLiveData<ApiResponse<TodoCount>> = MutableLiveData()

    private val mainRepository : MainRepository by lazy{
        MainRepository()
    }

    fun getUrlConfig(key: Array<String>) = launch{
        urlConfigResult.value = mainRepository.getUrlConfig(key)
    }

}
