package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * Every field has a default, giving a no-argument constructor; group_id defaults to -1 and strings
 * to empty.
 */
data class ConnectCourse(
    var course_info: CourseInfo = CourseInfo(),
    var room_info: RoomInfo = RoomInfo(),
    var user_info: UserInfo = UserInfo(),
    var reason: String = ""
) : BaseEntity() {

    /**
     * Serializable lets these nested objects be passed where java.io serialization is required.
     */
    data class RoomInfo(
        var data: String = ""
    ) : Serializable

    data class UserInfo(
        var group_id: Int = -1,
        var group_name: String = ""
    ) : Serializable
}
