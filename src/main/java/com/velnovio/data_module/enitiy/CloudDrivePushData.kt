/*
 * Gson-mapped push payload that wraps one CloudFile under the JSON key "file" and extends
 * BaseEntity; the nested File class describes a file record with its own field types.
 */
package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * The file property is the top-level CloudFile, not the nested File, and may be null; with no
 * SerializedName, Gson reads it from the key "file".
 */
data class CloudDrivePushData(
    var file: CloudFile?
) : BaseEntity() {

    /**
     * Unlike CloudFile, time, size and upload status are Long here, and dir has no annotation, so
     * it maps to the key "dir".
     */
    data class File(
        @SerializedName("file_url") var fileUrl: String?,
        @SerializedName("file_path") var filePath: String?,
        @SerializedName("file_md5") var fileMd5: String?,
        @SerializedName("file_create_time") var fileCreateTime: Long,
        @SerializedName("file_size") var fileSize: Long,
        @SerializedName("file_upload_status") var fileUploadStatus: Long,
        @SerializedName("trans_url") var transUrl: String?,
        @SerializedName("trans_status") var transStatus: Int,
        @SerializedName("trans_zip_md5") var transZipMd5: String?,
        @SerializedName("trans_zip_url") var transZipUrl: String?,
        @SerializedName("trans_result_code") var transResultCode: Int,
        @SerializedName("trans_result_msg") var transResultMsg: String?,
        @SerializedName("public_mode") var publicMode: Int,
        var dir: String?
    )
}
