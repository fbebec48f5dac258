package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every field has a default, giving a no-argument constructor; groupId defaults to -1 and strings
 * to empty.
 */
data class ConnectCourse(
    @SerializedName("course_info") var courseInfo: CourseInfo = CourseInfo(),
    @SerializedName("room_info") var roomInfo: RoomInfo = RoomInfo(),
    @SerializedName("user_info") var userInfo: UserInfo = UserInfo(),
    var reason: String = ""
) : BaseEntity() {

    /**
     * Serializable lets these nested objects be passed where java.io serialization is required.
     */
    data class RoomInfo(
        var data: String = ""
    ) : Serializable

    data class UserInfo(
        @SerializedName("group_id") var groupId: Int = -1,
        @SerializedName("group_name") var groupName: String = ""
    ) : Serializable
}
