package com.velnovio.data_module.enitiy

import com.velnovio.proxy.UserStatusFormatter

/**
 * Network model for one classroom member. Mutable fields are status values that can change while
 * the member stays in the list. Every field has a default, so a missing key keeps the default.
 */
data class CourseMember(
    /**
     * 点名状态（0：未点名；1：到课；2：迟到；3：早退；4：旷课；）
     */
    var attendance_status: Int = 0,
    val device_info: DeviceInfo = DeviceInfo(),
    val enter_room_time: String = "",
    val exit_room_time: String = "",
    var group_id: Int = 0,
    var group_name: String = "",
    /**
     * 成员的身份
     *
     * 身份类型（111表示学生，222表示老师，6表示管理员，9表示园长，15表示学管，12表示运营人员）
     */
    var identity: Int = 0,
    var name: String = "",
    var nick_name: String = "",
    /**
     * 课堂当前在线时长（单位秒）
     */
    val on_course_duration: Long = 0,
    val online_duration: Long = 0,
    /**
     * 成员在线状态（0：不在线；1：在线）
     */
    var online_status: Int = 0,
    val phone: String = "",
    var photo: String = "",
    /**
     * 课堂点赞数
     */
    var praise_count: Int = 0,
    var uid: Int = 0,
    /**
     * 课堂消息提醒（0：关闭消息提醒；1：打开消息提醒）
     */
    var notify_status: Int = 0,
    /**
     * 课堂排名（传-1为考勤状态为未到/旷课的同学）
     */
    var ranking: Int = 0,
    /**
     * 状态位
     */
    var state_bits: Int = 0,
    /**
     * 权限状态（-1：未调用udpappOrCancel接口；0：深色版权限未申请；1：浅色版权限已申请）
     */
    var permissions_state: Int = -1,
    /**
     * 屏幕共享状态（0：不在共享；1：在共享）
     */
    var screen_state: Int = 0,
    /**
     * pk分组（1：未分组；2：分为A组；3：分为B组；4：分为C组）
     */
    var pk_group: Int = -1,
    /**
     * 老师静音成员（0：成员没有被老师静音（可开启麦克风）；1：成员被老师静音（不可开启麦克风））
     */
    @StateInfo.MicStateType
    var mic_state: Int = 0
) : BaseEntity() {
    /**
     * The flags 1, 2, 4, 16, 32 and 64 are each a single bit, so they can be tested on their own
     * inside one state_bits value. For example, state_bits 6 has flags 2 and 4 set.
     */
    fun isStateBit2() = UserStatusFormatter.hasFlag(state_bits, 2)

    /**
     * Per the identity comment, 6 marks an administrator, 9 a principal and 12 operations staff.
     */
    val isIdentity6: Boolean
        get() = identity == 6

    fun isIdentity9() = identity == 9
    /**
     * Only 0 counts as off. Any other value, not just 1, makes this false.
     */
    fun isNotifyOff() = notify_status == 0
    val isIdentity12: Boolean
        get() = identity == 12

    val isStateBit16: Boolean
        get() = UserStatusFormatter.hasFlag(state_bits, 16)
    val isStateBit32: Boolean
        get() = UserStatusFormatter.hasFlag(state_bits, 32)

    val isStateBit4: Boolean
        get() = UserStatusFormatter.hasFlag(state_bits, 4)

    /**
     * An empty name counts as no group, whatever group_id holds.
     */
    val hasGroupName: Boolean
        get() = group_name.isNotEmpty()

    val isStateBit1: Boolean
        get() = UserStatusFormatter.hasFlag(state_bits, 1)


    /**
     * Only 1 counts as online, so unknown codes read as offline.
     */
    val isOnline: Boolean
        get() = online_status == 1

    fun isStateBit64() = UserStatusFormatter.hasFlag(state_bits, 64)

    data class DeviceInfo(
        val brand: String = "",
        val client_type: Int = 0,
        val model: String = "",
        val net_type: Int = 0,
        val sys_type: Int = 0,
        val sys_ver: String = "",
        val ver: String = ""
    )
}
