package com.velnovio.data_module.enitiy

/**
 * Data of /course/courseware/update; callers act on the code only.
 */
class UpdateCloudCourseware : BaseEntity()
