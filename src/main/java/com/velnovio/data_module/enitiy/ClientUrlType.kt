/*
 * Pairs a nullable key with a nullable URL, as one entry of that list.
 */
package com.velnovio.data_module.enitiy

data class ClientUrlType(
	val key: String? = null,
	val url: String? = null
) : BaseEntity()
