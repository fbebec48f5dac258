/*
 * Holds a directory listing: its path, public mode, and child dirs and files. All of these are
 * private to the class.
 */
package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

data class CloudDirectory(
	private val path: String = "",
	private @SerializedName("public_mode") val publicMode: Int = 0,
	private val dirs: List<CloudDiverFile> = emptyList(),
	private val files: List<CloudDiverFile> = emptyList()
): BaseEntity()
