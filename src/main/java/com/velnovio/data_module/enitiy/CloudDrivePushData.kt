package com.velnovio.data_module.enitiy

/**
 * The payload field is typed CloudFile, not the nested File class, so File is unused here; its
 * times, sizes and status are Long where CloudFile uses Int.
 */
data class CloudDrivePushData(
    var file: CloudFile?
) : BaseEntity() {

    data class File(
        var file_url: String?,
        var file_path: String?,
        var file_md5: String?,
        var file_create_time: Long,
        var file_size: Long,
        var file_upload_status: Long,
        var trans_url: String?,
        var trans_status: Int,
        var trans_zip_md5: String?,
        var trans_zip_url: String?,
        var trans_result_code: Int,
        var trans_result_msg: String?,
        var public_mode: Int,
        var dir: String?
    )
}
