/*
 * Runnable that, when run, asks the application to finish StartupActivity.
 */
package com.jalnelia.aclass

import com.jalnelia.aclass.activity.StartupActivity

internal object LaunchSplashTask : Runnable {
    override fun run() {
        YKApplication.getInstance().finishActivity(StartupActivity::class.java)
    }
}
