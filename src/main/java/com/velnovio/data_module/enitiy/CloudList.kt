package com.velnovio.data_module.enitiy

/**
 * Lists default to empty, so callers can iterate without null checks when a list is absent.
 */
data class CloudList(
    var file_list: List<CloudFile> = emptyList(),
    var dir_list: List<CloudDir> = emptyList(),
    var parent_dir_list: List<CloudParentDir> = emptyList()
) : BaseEntity()
