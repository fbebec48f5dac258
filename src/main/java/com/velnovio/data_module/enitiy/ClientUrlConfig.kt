/*
 * Holds a nullable list of key and URL entries.
 */
package com.velnovio.data_module.enitiy

data class ClientUrlConfig(
	val list: ArrayList<ClientUrlType>? = null
) : BaseEntity()
