/*
 * Landscape LFilePickerActivity routed through ARouter, changing only the size returned by
 * getSizeInDp.
 */
package com.leon.lfilepickerlibrary.ui

import com.alibaba.android.arouter.facade.annotation.Route
import com.velnovio.proxy.AppConfig

@Route(path = "/picker/activity/filePackerLandscape")
class FilePickerLandscapeActivity : LFilePickerActivity() {

    override fun getSizeInDp(): Float =
        if (AppConfig.getAppUtils().isActive()) 1280f else 900f
}
