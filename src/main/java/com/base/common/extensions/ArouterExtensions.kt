/*
 * Extension helpers that pick an ARouter route from the calling context and open it, passing the
 * fragment id under the key "fragmentId" and any arguments bundle under "arguments". The navigate
 * methods go through getPath, which picks the HD host activity when the context is a
 * CustomAdaptSize. navigateFragment goes through getCloudMovePath instead.
 */
@file:JvmName("ArouterExtensions")

package com.base.common.extensions

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.base.activity.CustomAdaptSize
import com.velnovio.proxy.AppConfig

/**
 * Picks the route ending in _pad when AppConfig's app utils report isActive(), otherwise the plain
 * move-file route.
 */
fun ARouter.getCloudMovePath(context: Context?): String {
    return if (AppConfig.getAppUtils().isActive()) {
        "/cloud/activity/cloud_move_file_pad"
    } else {
        "/cloud/activity/cloud_move_file"
    }
}

fun ARouter.getPath(context: Context?): String {
    return if (context is CustomAdaptSize) {
        "/pxx_c/activity/FgtActivityForHD"
    } else {
        "/pxx_c/activity/FgtActivity"
    }
}

fun ARouter.navigate(context: Context?, fragmentId: String?) {
    ARouter.getInstance().build(getPath(context)).withString("fragmentId", fragmentId).navigation()
}

fun ARouter.navigate(
    context: Context,
    fragmentId: String,
    bundle: Bundle
) {
    ARouter.getInstance().build(getPath(context)).withString("fragmentId", fragmentId)
        .withBundle("arguments", bundle).navigation()
}

/**
 * The context is passed as the Activity that gets the target's result back under requestCode.
 */
fun ARouter.navigationForResult(context: Context?, fragmentId: String?, requestCode: Int) {
    ARouter.getInstance().build(getPath(context)).withString("fragmentId", fragmentId)
        .navigation(context as Activity?, requestCode)
}

fun ARouter.navigateFragment(context: Context, fragmentId: String, bundle: Bundle) {
    ARouter.getInstance().build(getCloudMovePath(context)).withString("fragmentId", fragmentId)
        .withBundle("arguments", bundle).navigation()
}
