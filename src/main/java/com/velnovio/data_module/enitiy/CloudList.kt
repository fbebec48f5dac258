/*
 * Gson model of one listing: its files, subdirectories and parent directory entries.
 */
package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * Each list defaults to empty, but an explicit JSON null still sets it to null.
 */
data class CloudList(
    @SerializedName("file_list") var fileList: List<CloudFile> = emptyList(),
    @SerializedName("dir_list") var dirList: List<CloudDir> = emptyList(),
    @SerializedName("parent_dir_list") var parentDirList: List<CloudParentDir> = emptyList()
) : BaseEntity()
