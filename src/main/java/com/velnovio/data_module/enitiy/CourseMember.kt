/*
 * Holds one classroom member as Gson parses it from snake_case JSON. Every property has a default,
 * so a missing key keeps a fixed value. Most fields are raw codes. The getters below turn single
 * codes into booleans by plain equality, and turn stateBits flags into booleans through
 * UserStatusFormatter.hasFlag.
 */
package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

import com.velnovio.proxy.UserStatusFormatter

/**
 * The var fields can be changed in place after parsing, while the val fields, such as deviceInfo
 * and the durations, keep what was received. Generated equals and copy cover every constructor
 * property.
 */
data class CourseMember(
    /**
     * 点名状态（0：未点名；1：到课；2：迟到；3：早退；4：旷课；）
     */
    @SerializedName("attendance_status") var attendanceStatus: Int = 0,
    @SerializedName("device_info") val deviceInfo: DeviceInfo = DeviceInfo(),
    @SerializedName("enter_room_time") val enterRoomTime: String = "",
    @SerializedName("exit_room_time") val exitRoomTime: String = "",
    @SerializedName("group_id") var groupId: Int = 0,
    @SerializedName("group_name") var groupName: String = "",
    /**
     * 成员的身份
     *
     * 身份类型（111表示学生，222表示老师，6表示管理员，9表示园长，15表示学管，12表示运营人员）
     */
    var identity: Int = 0,
    var name: String = "",
    @SerializedName("nick_name") var nickName: String = "",
    /**
     * 课堂当前在线时长（单位秒）
     */
    @SerializedName("on_course_duration") val onCourseDuration: Long = 0,
    @SerializedName("online_duration") val onlineDuration: Long = 0,
    /**
     * 成员在线状态（0：不在线；1：在线）
     */
    @SerializedName("online_status") var onlineStatus: Int = 0,
    val phone: String = "",
    var photo: String = "",
    /**
     * 课堂点赞数
     */
    @SerializedName("praise_count") var praiseCount: Int = 0,
    var uid: Int = 0,
    /**
     * 课堂消息提醒（0：关闭消息提醒；1：打开消息提醒）
     */
    @SerializedName("notify_status") var notifyStatus: Int = 0,
    /**
     * 课堂排名（传-1为考勤状态为未到/旷课的同学）
     */
    var ranking: Int = 0,
    /**
     * 状态位
     */
    @SerializedName("state_bits") var stateBits: Int = 0,
    /**
     * 权限状态（-1：未调用udpappOrCancel接口；0：深色版权限未申请；1：浅色版权限已申请）
     */
    @SerializedName("permissions_state") var permissionsState: Int = -1,
    /**
     * 屏幕共享状态（0：不在共享；1：在共享）
     */
    @SerializedName("screen_state") var screenState: Int = 0,
    /**
     * pk分组（1：未分组；2：分为A组；3：分为B组；4：分为C组）
     */
    @SerializedName("pk_group") var pkGroup: Int = -1,
    /**
     * 老师静音成员（0：成员没有被老师静音（可开启麦克风）；1：成员被老师静音（不可开启麦克风））
     */
    @StateInfo.MicStateType
    @SerializedName("mic_state") var micState: Int = 0
) : BaseEntity() {
    /**
     * The flags 1, 2, 4, 16, 32 and 64 are each a single bit, so they can be tested on their own
     * inside one stateBits value. For example, stateBits 6 has flags 2 and 4 set.
     */
    fun isStateBit2() = UserStatusFormatter.hasFlag(stateBits, 2)

    /**
     * True only for identity 6; any other code, including the default 0, gives false.
     */
    val isIdentity6: Boolean
        get() = identity == 6

    /**
     * Same equality check as isIdentity6, but written as a function, so callers use isIdentity9().
     */
    fun isIdentity9() = identity == 9
    /**
     * Only notifyStatus 0 gives true, so an unlisted code such as 2 gives false.
     */
    fun isNotifyOff() = notifyStatus == 0
    /**
     * True only for identity 12; the default 0 gives false.
     */
    val isIdentity12: Boolean
        get() = identity == 12

    /** Identity 3 is an observer (UserStatusFormatter.identityName). */
    fun isObserver() = identity == 3

    /**
     * Recomputed from stateBits on every read, so assigning a new stateBits changes the result at
     * once.
     */
    val isStateBit16: Boolean
        get() = UserStatusFormatter.hasFlag(stateBits, 16)
    /**
     * Reads flag 32 through the same helper as the other stateBits getters.
     */
    val isStateBit32: Boolean
        get() = UserStatusFormatter.hasFlag(stateBits, 32)

    /**
     * Like isStateBit16, this has no stored value and follows stateBits directly.
     */
    val isStateBit4: Boolean
        get() = UserStatusFormatter.hasFlag(stateBits, 4)

    /**
     * An empty name counts as no group, whatever groupId holds.
     */
    val hasGroupName: Boolean
        get() = groupName.isNotEmpty()

    /**
     * Flag 1 check. Its default stateBits of 0 gives the same result as a member parsed without
     * state_bits.
     */
    val isStateBit1: Boolean
        get() = UserStatusFormatter.hasFlag(stateBits, 1)


    /**
     * Only onlineStatus 1 counts as online; 0 or any other code gives false.
     */
    val isOnline: Boolean
        get() = onlineStatus == 1

    /**
     * Flag 64 check, written as a function like isStateBit2 rather than a property.
     */
    fun isStateBit64() = UserStatusFormatter.hasFlag(stateBits, 64)

    /**
     * Device details for the member. Its all-default instance is what a CourseMember gets when
     * device_info is absent.
     */
    data class DeviceInfo(
        val brand: String = "",
        @SerializedName("client_type") val clientType: Int = 0,
        val model: String = "",
        @SerializedName("net_type") val netType: Int = 0,
        @SerializedName("sys_type") val sysType: Int = 0,
        @SerializedName("sys_ver") val sysVer: String = "",
        val ver: String = ""
    )
}
