/*
 * Builds analytics events and uploads them in the background. The three report methods differ only
 * in where the customer id, user id and token come from. Each hands its EventReported to
 * sendEvent, which posts it through UnifiedRepository, and callers never see the outcome.
 */
package com.velnovio.data_module.utils

import com.velnovio.data_module.api.AccountInfo
import com.velnovio.data_module.api.UserInfoProvider
import com.velnovio.data_module.enitiy.EventReported
import com.velnovio.data_module.parseDataNoToast
import com.velnovio.data_module.repository.UnifiedRepository
import com.velnovio.framework.executors.AppExecutors
import com.velnovio.proxy.AppConfig
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 数据埋点工具
 */
class EventTool {

    private val unifiedRepository: UnifiedRepository by lazy { UnifiedRepository() }

    companion object {

        private lateinit var sInstance: EventTool

        /**
         * Creates the instance on the first call and returns that same object on later calls.
         */
        fun obtain(): EventTool {
            sInstance = if (::sInstance.isInitialized) sInstance else EventTool()
            return sInstance
        }

    }

    /**
     * A null customerId falls back to the current user's orgId: with orgId 12, reportUserEvent(3,
     * null) sends customerId 12, while reportUserEvent(3, 5) sends 5.
     */
    fun reportUserEvent(
        eventType: Int,
        customerId: Int?
    ) {
        //客户id
        val customerInt =
            customerId ?: AppConfig.getConfig(UserInfoProvider::class.java).getUserInfo().orgId
        //用户id
        val userId = AppConfig.getConfig(AccountInfo::class.java).getUserId()
        //用户token
        val token = AppConfig.getConfig(AccountInfo::class.java).getToken()

        val eventReported = EventReported(
            customerId = customerInt,
            eventType = eventType,
            userId = userId,
            token = token
        )

        sendEvent(eventReported)
    }

    /**
     * Unlike reportUserEvent, a null customerId is sent as null, with no orgId fallback.
     */
    fun reportEventWithMessage(
        eventType: Int,
        customerId: Int?,
        message: String?
    ) {
        //客户id
        val customerInt = customerId
        //用户id
        val userId = AppConfig.getConfig(AccountInfo::class.java).getUserId()
        //用户token
        val token = AppConfig.getConfig(AccountInfo::class.java).getToken()

        val eventReported = EventReported(
            customerId = customerInt,
            eventType = eventType,
            userId = userId,
            message = message,
            token = token
        )

        sendEvent(eventReported)
    }

    /**
     * Reads nothing from AppConfig; every field, the token included, is sent exactly as the caller
     * passes it.
     */
    fun reportEventDetailed(
        eventType: Int,
        customerId: Int?,
        userId: Int?,
        token: String?,
        message: String?,
        title: String?
    ) {
        val eventReported = EventReported(
            token = token,
            eventType = eventType,
            title = title,
            customerId = customerId,
            userId = userId,
            message = message,
        )

        sendEvent(eventReported)
    }

    /**
     * Returns at once while the upload runs on the IO dispatcher in GlobalScope, so no screen's
     * lifecycle cancels it; the handlers below do nothing, so a failed report is dropped.
     */
    fun sendEvent(eventReported: EventReported) {
        GlobalScope.launch(AppExecutors.dispatchers.io) {
            unifiedRepository.eventReport(eventReported).parseDataNoToast {
                onFailedOrError = { _, _, _ -> false }
                onFailed = { _, _ -> }
                onError = { }
            }
        }
    }

}
