/*
 * Describes one cloud directory, mapped from snake_case JSON names. It holds the directory's id
 * and name, its parent and root ids, and its creation time. It also holds a flag for whether it
 * has child directories and one Int per permission for create, download, rename, delete and move.
 */
package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

data class CloudDir(

    @SerializedName("dir_id") val dirId: Int = 0,
    @SerializedName("dir_name") val dirName: String? = null,
    @SerializedName("parent_dir_id") val parentDirId: Int = 0,
    @SerializedName("root_dir_id") val rootDirId: Int = 0,
    @SerializedName("create_time") val createTime: String? = null,
    @SerializedName("perm_create") val permCreate: Int = 0,
    @SerializedName("perm_download") val permDownload: Int = 0,
    @SerializedName("perm_rename") val permRename: Int = 0,
    @SerializedName("perm_delete") val permDelete: Int = 0,
    @SerializedName("perm_move") val permMove: Int = 0,
    @SerializedName("have_child_dir") val isHaveChildDir: Boolean = false
) : BaseEntity()
