/*
 * Posts one EventReported to the remote API. The service call gets the event plus the value that
 * awaitCall supplies, and executeHttp wraps the reply as an ApiResponse with an untyped body.
 */
package com.velnovio.data_module.repository

import com.velnovio.data_module.BaseRemoteRepository
import com.velnovio.data_module.BaseRetrofitClient
import com.velnovio.data_module.api.CloudApiService
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.EventReported

/**
 * 事件上报的数据仓库
 */
class UnifiedRepository : BaseRemoteRepository() {

    private val service by lazy {
        BaseRetrofitClient().getService(CloudApiService::class.java)
    }

    suspend fun eventReport(eventReported: EventReported): ApiResponse<Any> = executeHttp { awaitCall { service.reportEvent(eventReported, it) } }

}
