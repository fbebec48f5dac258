package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * courseInfo may be null. What updateType means is not set here.
 */
data class CourseUpdatePushMode(
    @SerializedName("update_type") val updateType: Int = 0,
    @SerializedName("course_info") val courseInfo: CourseInfo? = null
) : BaseEntity()
