package com.velnovio.data_module.enitiy

/**
 * Open so subclasses can override nick_name, phone and password; pwd is a mutable field holding
 * the password.
 */
open  class UserInfo(
    private val left_vip_days: Int = 0,
    var monitor: Int = 0,
    open var nick_name: String = "",
    var org_id: Int = 0,
    var org_name: String = "",
    open val phone: String = "",
    var photo_url: String = "",
    var pwd: String = "",//保存用户密码
    private val role: Int = 0,
    var token: String = "",
    val uid: Int = 0,
    var vip_end_time: Long = 0,
    val userPhone: String = "",
    open val password: String = "",
    var trial_course_status:Int=0, //是否已经试听课程解锁 0：试听权益并未生效或未购买试听权益 1：试听权益未使用，等待生效 2：试听权益已生效，倒计时中
    var class_perm:Int=1,//在线学习权限权限0否1可
    var netdisk_perm:Int=1//云盘权限0否1可
) : BaseEntity() {
    /**
     * A uid of 0 is the default, so it is treated as no user.
     */
    fun hasUid(): Boolean = uid != 0

    // Falls back to the phone number when no nickname is set
    val displayName: String
        get() = nick_name.ifEmpty { phone }

}
