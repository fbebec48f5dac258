package com.velnovio.data_module.enitiy

/**
 * key and item_list default to null, so callers must handle a missing result list.
 */
data class SearchCloudFileResponse(
    val key: String? = null,
    val item_list: List<SearchCloudFileItem>? = null
) : BaseEntity()
