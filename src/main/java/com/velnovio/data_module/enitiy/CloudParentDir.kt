package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * Unlike CloudFile, createTime is a nullable String here, not an Int.
 */
data class CloudParentDir(
    @SerializedName("dir_id") var dirId: Int,
    @SerializedName("dir_name") var dirName: String?,
    @SerializedName("parent_dir_id") var parentDirId: Int,
    @SerializedName("root_dir_id") var rootDirId: Int,
    @SerializedName("create_time") var createTime: String?,
    @SerializedName("perm_create") var permCreate: Int,
    @SerializedName("perm_download") var permDownload: Int,
    @SerializedName("perm_rename") var permRename: Int,
    @SerializedName("perm_delete") var permDelete: Int,
    @SerializedName("perm_move") var permMove: Int,
    @SerializedName("have_child_dir") var haveChildDir: Boolean
) : BaseEntity()
