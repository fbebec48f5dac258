/*
 * Gson model of one cloud drive file, binding each field to a snake_case JSON key: identity,
 * location, checksum, transcoding state and per-action permission flags. It is the element type of
 * CloudList.fileList and the payload type of CloudDrivePushData.file.
 */
package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * Only transUrl, fileType, xUrl, yUrl and filePath are nullable by type. Gson builds objects
 * reflectively, so a key missing from the JSON can still leave a non-null String such as fileUrl
 * null at runtime.
 */
data class CloudFile(
    @SerializedName("file_id") var fileId: Int,
    @SerializedName("file_url") var fileUrl: String,
    @SerializedName("file_md5") var fileMd5: String,
    @SerializedName("file_size") var fileSize: Int,
    @SerializedName("file_create_time") var fileCreateTime: Int,
    @SerializedName("file_upload_status") var fileUploadStatus: Int,
    @SerializedName("trans_url") var transUrl: String?,
    @SerializedName("trans_status") var transStatus: Int,
    @SerializedName("trans_zip_md5") var transZipMd5: String,
    @SerializedName("trans_zip_url") var transZipUrl: String,
    @SerializedName("trans_result_code") var transResultCode: Int,
    @SerializedName("trans_result_msg") var transResultMsg: String,
    @SerializedName("dir_id") var dirId: Int,
    @SerializedName("resource_type") var resourceType: Int,
    @SerializedName("file_type") var fileType: String?,
    @SerializedName("file_name") var fileName: String,
    @SerializedName("perm_create") var permCreate: Int,
    @SerializedName("perm_download") var permDownload: Int,
    @SerializedName("perm_rename") var permRename: Int,
    @SerializedName("perm_delete") var permDelete: Int,
    @SerializedName("perm_move") var permMove: Int,
    @SerializedName("x_url") var xUrl: String?,
    @SerializedName("y_url") var yUrl: String?,
    @SerializedName("file_path") var filePath: String?
) : BaseEntity()
