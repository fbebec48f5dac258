/*
 * Requests client URL configuration by key. getUrlConfig turns the requested keys into a JSON
 * request body and sends it through the lazily built CloudApiService, while awaitCall and
 * executeHttp turn the reply into an ApiResponse of ClientUrlConfig.
 */
package com.velnovio.data_module.repository

import com.velnovio.data_module.BaseRemoteRepository
import com.velnovio.data_module.BaseRetrofitClient
import com.velnovio.data_module.api.CloudApiService
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.ClientUrlConfig
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class MainRepository : BaseRemoteRepository() {
    private val service: CloudApiService by lazy {
        BaseRetrofitClient().getService(CloudApiService::class.java)
    }
    suspend fun getUrlConfig(configKeys:Array<String>): ApiResponse<ClientUrlConfig>{
        return executeHttp {
            val hashMap=JSONObject()
            val hashMapKeys= JSONArray()
            configKeys.forEach {
                hashMapKeys.put(it)
            }
            // Keys keep their array order. For example, ["a","b"] becomes {"key":["a","b"]}, and
            // an empty array still sends {"key":[]}.
            hashMap.put("key",hashMapKeys)
            awaitCall { service.getClientUrlConfig(hashMap.toString().toRequestBody("application/json".toMediaTypeOrNull()), it) }
        }


    }
}
