/*
 * A click listener with no fields that passes SingleFragmentActivity and then
 * PadSingleFragmentActivity to AppConfig's openActivity; the fragment's back view uses it.
 */
package com.velnovio.cloud.fragment

import android.view.View
import com.base.activity.PadSingleFragmentActivity
import com.base.activity.SingleFragmentActivity
import com.velnovio.proxy.AppConfig

internal object CloseActivitiesClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        AppConfig.app().openActivity(SingleFragmentActivity::class.java)
        AppConfig.app().openActivity(PadSingleFragmentActivity::class.java)
    }
}
