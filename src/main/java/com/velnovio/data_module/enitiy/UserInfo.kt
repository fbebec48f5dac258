package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * Open so subclasses can override nickName, phone and password; pwd is a mutable field holding
 * the password.
 */
open  class UserInfo(
    private @SerializedName("left_vip_days") val leftVipDays: Int = 0,
    var monitor: Int = 0,
    open @SerializedName("nick_name") var nickName: String = "",
    @SerializedName("org_id") var orgId: Int = 0,
    @SerializedName("org_name") var orgName: String = "",
    open val phone: String = "",
    @SerializedName("photo_url") var photoUrl: String = "",
    var pwd: String = "",//保存用户密码
    private val role: Int = 0,
    var token: String = "",
    val uid: Int = 0,
    @SerializedName("vip_end_time") var vipEndTime: Long = 0,
    val userPhone: String = "",
    open val password: String = "",
    @SerializedName("trial_course_status") var trialCourseStatus:Int=0, //是否已经试听课程解锁 0：试听权益并未生效或未购买试听权益 1：试听权益未使用，等待生效 2：试听权益已生效，倒计时中
    @SerializedName("class_perm") var classPerm:Int=1,//在线学习权限权限0否1可
    @SerializedName("netdisk_perm") var netdiskPerm:Int=1//云盘权限0否1可
) : BaseEntity() {
    /**
     * A uid of 0 is the default, so it is treated as no user.
     */
    fun hasUid(): Boolean = uid != 0

    // Falls back to the phone number when no nickname is set
    val displayName: String
        get() = nickName.ifEmpty { phone }

}
