package com.velnovio.data_module.enitiy

/**
 * A response that arrived with a code other than 0.
 */
class ApiFailedResponse<T>(code: Int?, msg: String?, data: T?) : ApiResponse<T>(data, code, msg)
