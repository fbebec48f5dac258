package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * photoUrl defaults to an empty string, never null, so an absent key yields "".
 */
data class PhotoUpload(
    @SerializedName("photo_url") val photoUrl: String = ""
) : BaseEntity()
