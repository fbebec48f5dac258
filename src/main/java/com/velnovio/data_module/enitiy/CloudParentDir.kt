package com.velnovio.data_module.enitiy

/**
 * Unlike CloudFile, create_time is a nullable String here, not an Int.
 */
data class CloudParentDir(
    var dir_id: Int,
    var dir_name: String?,
    var parent_dir_id: Int,
    var root_dir_id: Int,
    var create_time: String?,
    var perm_create: Int,
    var perm_download: Int,
    var perm_rename: Int,
    var perm_delete: Int,
    var perm_move: Int,
    var have_child_dir: Boolean
) : BaseEntity()
