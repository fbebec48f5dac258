/*
 * Holds a type code, optional dir and file, and parentDirList, which defaults to an empty list.
 */
package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

data class SearchCloudFileItem(
    val type: Int = 0,
    val dir: CloudDir? = null,
    val file: CloudFile? = null,
    @SerializedName("parent_dir_list") val parentDirList: List<CloudParentDir> = emptyList()
) : BaseEntity()
