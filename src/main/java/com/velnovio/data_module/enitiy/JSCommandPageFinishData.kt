/*
 * Holds a finished flag, defaulting to 0, and an optional pageKey.
 */
package com.velnovio.data_module.enitiy

data class JSCommandPageFinishData(
    val finished: Int = 0,
    val pageKey: String? = null
) : BaseEntity()
