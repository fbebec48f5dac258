/*
 * Returns the CourseSession instance that AppConfig.getConfig looks up by its class.
 */
@file:JvmName("CourseSessionProvider")

package com.base

import com.base.proxy.CourseSession
import com.velnovio.proxy.AppConfig

/**
 * 获取课堂实例的工具类
 */
fun getCourseSession(): CourseSession {
    return AppConfig.getConfig(CourseSession::class.java)
}
