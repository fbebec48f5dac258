package com.velnovio.data_module.enitiy

/**
 * Numeric fields default to 0 when absent or null, so a missing permission reads as 0, not as an
 * error.
 */
data class CloudDir(

    val dir_id: Int = 0,
    val dir_name: String? = null,
    val parent_dir_id: Int = 0,
    val root_dir_id: Int = 0,
    val create_time: String? = null,
    val perm_create: Int = 0,
    val perm_download: Int = 0,
    val perm_rename: Int = 0,
    val perm_delete: Int = 0,
    val perm_move: Int = 0,
    val have_child_dir: Boolean = false
) : BaseEntity()
