/*
 * Describes a course as JSON mapped through Gson's SerializedName keys: a root object holding base
 * details, config, record info and a courseware file, where config nests a Theme with two
 * BoardTheme sections. Every constructor parameter has a default, so Kotlin provides a no-argument
 * constructor, and Gson can fill in only the keys present while the rest keep these defaults. All
 * the types extend BaseEntity.
 */
package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * The root JSON keys are course_base_info, course_config_info, course_record_info and
 * course_ware_info. The last one starts from CloudDiverFile.newFileTemplate() rather than an empty
 * constructor.
 */
data class CourseInfo(@SerializedName("course_base_info") var courseBaseInfo: CourseBaseInfo = CourseBaseInfo(),
                      @SerializedName("course_config_info") var courseConfigInfo: CourseConfigInfo = CourseConfigInfo(),
                      @SerializedName("course_record_info") var courseRecordInfo: CourseRecordInfo = CourseRecordInfo(),
                      @SerializedName("course_ware_info") var courseWareInfo: CloudDiverFile = CloudDiverFile.newFileTemplate()) : BaseEntity() {

    /**
     * Several property names differ from their JSON keys: duration reads course_duration,
     * reportStatus reads course_report_status, status reads course_status, and teacherName,
     * teacherAvatar and teacherId read host_name, host_photo and host_uid. Search by the
     * SerializedName key when tracing server data.
     */
    data class CourseBaseInfo(
            @SerializedName("assistant_name") var assistantName: String = "",
            @SerializedName("assistant_phone") var assistantPhone: String = "",
            @SerializedName("assistant_photo") var assistantPhoto: String = "",
            @SerializedName("assistant_uid") var assistantUid: Int = 0,
            @SerializedName("course_advance_duration") var courseAdvanceDuration: Long = 0,
            @SerializedName("course_delay_duration") var courseDelayDuration: Long = 0,
            @SerializedName("course_duration") var duration: Long = 0,
            @SerializedName("course_id") var courseId: String = "",
            @SerializedName("course_invitation_code") var courseInvitationCode: String = "",
            @SerializedName("course_name") var courseName: String = "",
            @SerializedName("course_real_duration") var courseRealDuration: Long = 0,
            @SerializedName("course_real_time") var courseRealTime: Long = 0,
            @SerializedName("course_report_status") var reportStatus: Int = 0,
            @SerializedName("server_time") var serverTime: Long = 0,
            @SerializedName("course_report_url") var reportUrl: String = "",
            @SerializedName("course_status") var status: Int = 0,
            @SerializedName("course_time") var courseTime: Long = 0,
            @SerializedName("course_type") var courseType: Int = 0,
            @SerializedName("host_name") var teacherName: String = "",
            @SerializedName("host_phone") var hostPhone: String = "",
            @SerializedName("host_photo") var teacherAvatar: String = "",
            @SerializedName("host_uid") var teacherId: Int = 0,
            @SerializedName("room_id") var roomId: Int = 0
    ) : BaseEntity()

    /**
     * theme has no SerializedName, so Gson reads it from a JSON key spelled exactly "theme".
     */
    data class CourseConfigInfo(
            @SerializedName("course_mode") var courseMode: Int = 0,
            @SerializedName("focus_mode") var focusMode: Int = 0,
            @SerializedName("stage_count") var stageCount: Int = 0,
            @SerializedName("resolution_type") var resolutionType: Int = 0,
            @SerializedName("small_width") var smallWidth: Int = 0,
            @SerializedName("small_height") var smallHeight: Int = 0,
            @SerializedName("big_width") var bigWidth: Int = 0,
            @SerializedName("big_height") var bigHeight: Int = 0,
            var theme: Theme = Theme()) : BaseEntity() {
        // This is a getter with no backing field, so it reads theme.boardMode on every access and
        // follows any reassignment of theme. Gson neither writes nor reads it.
        val themeBoardMode: Int
            get() = theme.boardMode
    }

    /**
     * videoSize is read from record_size and replayStatus from record_status, so these property
     * names do not match their keys.
     */
    data class CourseRecordInfo(
            @SerializedName("record_duration") var recordDuration: Long = 0,
            @SerializedName("record_md5") var recordMd5: String = "",
            @SerializedName("record_size") var videoSize: Long = 0,
            @SerializedName("record_status") var replayStatus: Int = 0,
            @SerializedName("replay_file") var replayFile: String = "",
            @SerializedName("record_url") var recordUrl: String = ""
    ) : BaseEntity()

    /**
     * courseMode here is separate from CourseConfigInfo.courseMode; the two are stored
     * independently and nothing keeps them equal.
     */
    data class Theme(@SerializedName("board_mode") var boardMode: Int = 0, @SerializedName("course_mode") var courseMode: Int = 0, var video: BoardTheme = BoardTheme(), @SerializedName("white_board") var whiteBoard: BoardTheme = BoardTheme()) : BaseEntity()

    /**
     * These properties are val, so code can change a BoardTheme only through copy(). The same type
     * serves both the video and whiteBoard sections of Theme.
     */
    data class BoardTheme(
            @SerializedName("bg_color") val bgColor: String = "",
            @SerializedName("image_x") val imageX: Double = 0.0,
            @SerializedName("image_y") val imageY: Double = 0.0,
            @SerializedName("image_width") val imageWidth: Double = 0.0,
            @SerializedName("image_url") val imageUrl: String = "",
            @SerializedName("image_height") val imageHeight: Double = 0.0
    ) : BaseEntity()

    /**
     * True only when courseType in the base info equals 3; every other value, including the
     * default 0, gives false.
     */
    fun isCourseTypeThree(): Boolean {
        return courseBaseInfo.courseType == 3
    }
}
