package com.velnovio.data_module.enitiy

/**
 * course_info may be null. What update_type means is not set here.
 */
data class CourseUpdatePushMode(
    val update_type: Int = 0,
    val course_info: CourseInfo? = null
) : BaseEntity()
