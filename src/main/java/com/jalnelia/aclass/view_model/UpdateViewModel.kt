/*
 * Asks StartupRepository for version information in a coroutine, then switches to the main
 * dispatcher before parseData applies the caller's listener block to the result.
 */
package com.jalnelia.aclass.view_model

import com.velnovio.data_module.ResultBuilder
import com.velnovio.data_module.enitiy.VersionCheck
import com.velnovio.data_module.parseData
import com.velnovio.data_module.repository.StartupRepository
import com.velnovio.framework.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateViewModel : BaseViewModel() {
    private val startupRepository by lazy {
        StartupRepository()
    }

    /**
     * Each call makes a fresh request, since nothing is cached in this view model.
     */
    fun checkUpdate(listenerBuilder: (ResultBuilder<VersionCheck>.() -> Unit)) {
        launch {
            val result = startupRepository.checkUpdate()
            withContext(Dispatchers.Main) {
                result.parseData(listenerBuilder)
            }
        }
    }

}
