package com.velnovio.data_module.enitiy

/**
 * dir and file are both nullable and nothing here ties either one to type.
 */
data class SearchCloudFileItem(
    val type: Int = 0,
    val dir: CloudDir? = null,
    val file: CloudFile? = null,
    val parent_dir_list: List<CloudParentDir>? = null
) : BaseEntity()
