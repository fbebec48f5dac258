/*
 * Asks the remote API for client version-check data, running the service call through the base
 * class's awaitCall and executeHttp and returning the wrapped VersionCheck response.
 */
package com.velnovio.data_module.repository

import com.velnovio.data_module.BaseRemoteRepository
import com.velnovio.data_module.BaseRetrofitClient
import com.velnovio.data_module.api.CloudApiService
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.VersionCheck

/**
 * 启动相关的数据仓库
 */
class StartupRepository : BaseRemoteRepository() {

    /**
     * Built on first use, then reused by this repository instance.
     */
    private val service by lazy {
        BaseRetrofitClient().getService(CloudApiService::class.java)
    }

    suspend fun checkUpdate(): ApiResponse<VersionCheck> = executeHttp { awaitCall { service.checkClientVersion(it) } }
}
