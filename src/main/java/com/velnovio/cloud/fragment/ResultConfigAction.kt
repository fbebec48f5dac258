/*
 * Sets a result builder's success handler to call CloseActivitiesAction.closeActivities with the
 * received value.
 */
package com.velnovio.cloud.fragment

import com.velnovio.data_module.ResultBuilder

internal object ResultConfigAction {
    fun configureResult(receiver: ResultBuilder<*>) {
        receiver.onSuccess = { CloseActivitiesAction.closeActivities(it) }
    }
}
