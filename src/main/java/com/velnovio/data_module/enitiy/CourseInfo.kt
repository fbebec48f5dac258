package com.velnovio.data_module.enitiy

/**
 * Every section defaults to an empty instance, so a CourseInfo built with no arguments never holds
 * a null section and callers can read nested fields directly.
 */
data class CourseInfo(var course_base_info: CourseBaseInfo = CourseBaseInfo(),
                      var course_config_info: CourseConfigInfo = CourseConfigInfo(),
                      var course_record_info: CourseRecordInfo = CourseRecordInfo(),
                      var course_ware_info: CloudDiverFile = CloudDiverFile.newFileTemplate()) : BaseEntity() {

    data class CourseBaseInfo(
            var assistant_name: String = "",
            var assistant_phone: String = "",
            var assistant_photo: String = "",
            var assistant_uid: Int = 0,
            var course_advance_duration: Long = 0,
            var course_delay_duration: Long = 0,
            var course_duration: Long = 0,
            var course_id: String = "",
            var course_invitation_code: String = "",
            var course_name: String = "",
            var course_real_duration: Long = 0,
            var course_real_time: Long = 0,
            var course_report_status: Int = 0,
            var server_time: Long = 0,
            var course_report_url: String = "",
            var course_status: Int = 0,
            var course_time: Long = 0,
            var course_type: Int = 0,
            var host_name: String = "",
            var host_phone: String = "",
            var host_photo: String = "",
            var host_uid: Int = 0,
            var room_id: Int = 0
    ) : BaseEntity()

    data class CourseConfigInfo(
            var course_mode: Int = 0,
            var focus_mode: Int = 0,
            var stage_count: Int = 0,
            var resolution_type: Int = 0,
            var small_width: Int = 0,
            var small_height: Int = 0,
            var big_width: Int = 0,
            var big_height: Int = 0,
            var theme: Theme = Theme()) : BaseEntity() {
        /**
         * Read live from the current theme on each access, so replacing theme changes the returned
         * board mode without any other update.
         */
        val themeBoardMode: Int
            get() = theme.board_mode
    }

    data class CourseRecordInfo(
            var record_duration: Long = 0,
            var record_md5: String = "",
            var record_size: Long = 0,
            var record_status: Int = 0,
            var replay_file: String = "",
            var record_url: String = ""
    ) : BaseEntity()

    /**
     * course_mode here is separate from CourseConfigInfo.course_mode; the two are stored
     * independently and nothing keeps them equal.
     */
    data class Theme(var board_mode: Int = 0, var course_mode: Int = 0, var video: BoardTheme = BoardTheme(), var white_board: BoardTheme = BoardTheme()) : BaseEntity()

    /**
     * All fields are val, so a theme is changed by replacing the BoardTheme object, not by editing
     * it in place.
     */
    data class BoardTheme(
            val bg_color: String = "",
            val image_x: Double = 0.0,
            val image_y: Double = 0.0,
            val image_width: Double = 0.0,
            val image_url: String = "",
            val image_height: Double = 0.0
    ) : BaseEntity()

    /**
     * True only when course_type in the base info equals 3; every other value, including the
     * default 0, gives false.
     */
    fun isCourseTypeThree(): Boolean {
        return course_base_info.course_type == 3
    }
}
