package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * key and itemList default to null, so callers must handle a missing result list.
 */
data class SearchCloudFileResponse(
    val key: String? = null,
    @SerializedName("item_list") val itemList: List<SearchCloudFileItem>? = null
) : BaseEntity()
