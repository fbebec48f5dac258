package com.velnovio.data_module.enitiy

/**
 * A response whose code was 0.
 */
class ApiSuccessResponse<T>(data: T?, code: Int?, msg: String?) : ApiResponse<T>(data, code, msg)
