package com.velnovio.data_module.enitiy

/**
 * Neither a result nor an error: carries no data and no code.
 */
class ApiCompleteResponse<T> : ApiResponse<T>()
