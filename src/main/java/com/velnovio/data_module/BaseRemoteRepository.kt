/*
 * Wraps remote calls into ApiResponse subtypes. executeHttp runs a suspending block and maps its
 * result by isSuccess to a success or failed response, or maps a thrown error to an error
 * response. awaitCall lets subclasses invoke Java-form suspend methods by passing them the current
 * continuation.
 */
package com.velnovio.data_module

import com.velnovio.data_module.enitiy.ApiCompleteResponse
import com.velnovio.data_module.enitiy.ApiErrorResponse
import com.velnovio.data_module.enitiy.ApiFailedResponse
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.ApiSuccessResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

open class BaseRemoteRepository {
    private fun <T> toErrorResponse(e: Throwable): ApiErrorResponse<T> {
        return ApiErrorResponse(e)
    }

    private fun <T> toApiResponse(response: ApiResponse<T>): ApiResponse<T> {
        return when {
            // Data, code and msg are copied into both outcomes, so callers keep the server payload
            // even on failure.
            response.isSuccess -> ApiSuccessResponse(response.data, response.code, response.msg)
            else -> {
                ApiFailedResponse(response.code, response.msg, response.data)
            }
        }
    }

    suspend fun <T> executeHttp(block: suspend () -> ApiResponse<T>): ApiResponse<T> {
        // runCatching also catches CancellationException, so a cancelled block returns an error
        // response here instead of rethrowing.
        runCatching {
            block()
        }.onSuccess {
            return toApiResponse(it)
        }.onFailure { e ->
            e.printStackTrace()
            return toErrorResponse(e)
        }
        return ApiCompleteResponse()
    }

    /**
     * Calls a CloudApiService method, which is written in the Java form of a suspend function
     * (trailing Continuation, returns the result or COROUTINE_SUSPENDED).
     */
    protected suspend inline fun <T> awaitCall(crossinline call: (Continuation<ApiResponse<T>>) -> Any?): ApiResponse<T> =
        suspendCoroutineUninterceptedOrReturn { call(it) }
}
