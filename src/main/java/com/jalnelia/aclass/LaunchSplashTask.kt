package com.jalnelia.aclass

import com.jalnelia.aclass.activity.SlashActivity

/**
 * Closes the splash activity; it is posted to the main thread when a session starts.
 */
internal object LaunchSplashTask : Runnable {
    override fun run() {
        YKApplication.getInstance().finishActivity(SlashActivity::class.java)
    }
}
