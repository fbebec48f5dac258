/*
 * Reports classroom enter, leave and low-battery events through
 * EventTool.obtain().reportEventDetailed, each with its own event code. Every call reads the user
 * id from the UserInfoProvider service and the room id from the current CourseSession. Either one
 * becomes 0 when it is unavailable.
 */
@file:JvmName("EventTrackingKt")

package com.jalnelia.aclass.extensions

import com.velnovio.data_module.api.UserInfoProvider
import com.velnovio.data_module.utils.EventTool
import com.velnovio.proxy.ServiceLocator
import com.jalnelia.aclass.CourseSession

/**
 * 埋点
 */
@JvmName("trackEnterRoom")
fun EventTool.eventEnterRoom(param1: String, action: String?) {
    // Course id comes from the connected course, or is an empty string when there is no session or
    // course info; the three-argument overload then makes the report.
    val courseId: String = CourseSession.getInstance()?.connectCourse?.courseInfo?.courseBaseInfo?.courseId ?: ""

    eventEnterRoom(courseId, param1, action)
}

@JvmName("sendEnterRoomEvent")
fun EventTool.eventEnterRoom(courseId: String?, param1: String, action: String?) {
    EventTool.obtain().reportEventDetailed(
        10057,
        ServiceLocator.getService(UserInfoProvider::class.java)?.userInfo?.uid
            ?: 0,
        CourseSession.getInstance()?.connectCourse?.courseInfo?.courseBaseInfo?.roomId
            ?: 0,
        courseId, param1, action
    )
}

@JvmName("sendLeaveRoomEvent")
fun EventTool.eventLeaveRoom(param1: String, action: String?) {
    // Unlike the enter overloads, this one always reads the course id from the session, defaulting
    // to an empty string.
    EventTool.obtain().reportEventDetailed(
        10058,
        ServiceLocator.getService(UserInfoProvider::class.java)?.userInfo?.uid
            ?: 0,
        CourseSession.getInstance()?.connectCourse?.courseInfo?.courseBaseInfo?.roomId
            ?: 0,
        CourseSession.getInstance()?.connectCourse?.courseInfo?.courseBaseInfo?.courseId
            ?: "", param1, action
    )
}

/**
 * 低电量事件埋点
 */
@JvmName("sendLowBatteryEvent")
fun EventTool.lowBattery(courseId: String?, param1: String, action: String?) {
    EventTool.obtain().reportEventDetailed(
        10060,
        ServiceLocator.getService(UserInfoProvider::class.java)?.userInfo?.uid
            ?: 0,
        CourseSession.getInstance()?.connectCourse?.courseInfo?.courseBaseInfo?.roomId
            ?: 0,
        courseId, param1, action
    )
}
