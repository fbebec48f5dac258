package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * 课程开始前开始倒计时推送
 */
data class CourseCountdownPushMode(
    @SerializedName("course_id") var courseId: String? = null,
    @SerializedName("course_end_time") var courseEndTime: Long = 0L,
    @SerializedName("course_time") var courseTime: Long = 0L,
    @SerializedName("course_real_time") var courseRealTime: Long = 0L,
    @SerializedName("course_start_time") var courseStartTime: Long = 0L,
    @SerializedName("server_time") var serverTime: Long = 0L
) : BaseEntity()
