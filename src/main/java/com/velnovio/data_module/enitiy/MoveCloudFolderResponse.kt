/*
 * Holds directory and parent-directory lists; both default to null, so callers must check them.
 */
package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

data class MoveCloudFolderResponse(
    val list: List<CloudDir>? = null,
    @SerializedName("parent_dir_list") val parentDirList: List<CloudParentDir>? = null
) : BaseEntity()
