package com.velnovio.data_module.enitiy

/**
 * 课程开始前开始倒计时推送
 */
data class CourseCountdownPushMode(
    var course_id: String? = null,
    var course_end_time: Long = 0L,
    var course_time: Long = 0L,
    var course_real_time: Long = 0L,
    var course_start_time: Long = 0L,
    var server_time: Long = 0L
) : BaseEntity()
