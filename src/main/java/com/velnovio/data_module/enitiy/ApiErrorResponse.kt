package com.velnovio.data_module.enitiy

/**
 * The request threw (transport, parse or cancellation) before a response was read.
 */
class ApiErrorResponse<T>(val throwable: Throwable) : ApiResponse<T>(error = throwable)
