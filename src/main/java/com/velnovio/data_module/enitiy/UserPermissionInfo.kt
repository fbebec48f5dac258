package com.velnovio.data_module.enitiy

/**
 * 用户信息授权信息
 */
data class UserPermissionInfo(
    val monitor: Int = 0,
    val trial_course_status:Int=0, //是否已经试听课程解锁 0：试听权益并未生效或未购买试听权益 1：试听权益未使用，等待生效 2：试听权益已生效，倒计时中
    val vip_end_time: Long = 0,
    val class_perm:Int=1,//在线学习权限权限0否1可
    val netdisk_perm:Int=1//云盘权限0否1可
) : BaseEntity()
