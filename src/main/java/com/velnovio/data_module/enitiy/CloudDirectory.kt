package com.velnovio.data_module.enitiy

/**
 * Missing lists become empty lists rather than null.
 */
data class CloudDirectory(
	private val path: String = "",
	private val public_mode: Int = 0,
	private val dirs: List<CloudDiverFile> = emptyList(),
	private val files: List<CloudDiverFile> = emptyList()
): BaseEntity()
