package com.velnovio.data_module.enitiy

/**
 * Both lists are nullable with null defaults, so an absent key yields null rather than an empty
 * list.
 */
data class MoveCloudFolderResponse(
    val list: List<CloudDir>? = null,
    val parent_dir_list: List<CloudParentDir>? = null
) : BaseEntity()
