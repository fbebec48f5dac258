/*
 * Passes SingleFragmentActivity and then PadSingleFragmentActivity to AppConfig's openActivity;
 * ResultConfigAction installs it as a success step.
 */
package com.velnovio.cloud.fragment

import com.base.activity.PadSingleFragmentActivity
import com.base.activity.SingleFragmentActivity
import com.velnovio.proxy.AppConfig

internal object CloseActivitiesAction {
    fun closeActivities(response: Any?) {
        AppConfig.app().openActivity(SingleFragmentActivity::class.java)
        AppConfig.app().openActivity(PadSingleFragmentActivity::class.java)
    }
}
