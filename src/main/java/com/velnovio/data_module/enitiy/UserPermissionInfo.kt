package com.velnovio.data_module.enitiy

import com.google.gson.annotations.SerializedName

/**
 * 用户信息授权信息
 */
data class UserPermissionInfo(
    val monitor: Int = 0,
    @SerializedName("trial_course_status") val trialCourseStatus:Int=0, //是否已经试听课程解锁 0：试听权益并未生效或未购买试听权益 1：试听权益未使用，等待生效 2：试听权益已生效，倒计时中
    @SerializedName("vip_end_time") val vipEndTime: Long = 0,
    @SerializedName("class_perm") val classPerm:Int=1,//在线学习权限权限0否1可
    @SerializedName("netdisk_perm") val netdiskPerm:Int=1//云盘权限0否1可
) : BaseEntity()
