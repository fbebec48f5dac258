package com.velnovio.data_module.enitiy

/**
 * All fields are nullable or primitive with no defaults, so every argument must be given when
 * constructing one directly; perm_* flags are plain Int values.
 */
data class CloudFile(
    var file_id: Int,
    var file_url: String?,
    var file_md5: String?,
    var file_size: Int,
    var file_create_time: Int,
    var file_upload_status: Int,
    var trans_url: String?,
    var trans_status: Int,
    var trans_zip_md5: String?,
    var trans_zip_url: String?,
    var trans_result_code: Int,
    var trans_result_msg: String?,
    var dir_id: Int,
    var resource_type: Int,
    var file_type: String?,
    var file_name: String?,
    var perm_create: Int,
    var perm_download: Int,
    var perm_rename: Int,
    var perm_delete: Int,
    var perm_move: Int,
    var x_url: String?,
    var y_url: String?,
    var file_path: String?
) : BaseEntity()
