package com.velnovio.data_module.enitiy

/**
 * photo_url defaults to an empty string, never null, so an absent key yields "".
 */
data class PhotoUpload(
    val photo_url: String = ""
) : BaseEntity()
