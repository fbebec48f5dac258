/*
 * Landscape PictureSelectorActivity with AndroidAutoSize values: 768 or 375 dp, chosen by
 * isActive(), measured against height, and the CustomAdaptSize methods mirror them.
 */
package com.luck.picture.lib

import com.base.activity.CustomAdaptSize
import com.velnovio.proxy.AppConfig
import me.jessyan.autosize.internal.CustomAdapt

class PictureSelectorLandscapeActivity : PictureSelectorActivity(), CustomAdapt, CustomAdaptSize {

    override fun getSizeInDp(): Float = if (AppConfig.getAppUtils().isActive()) 768f else 375f
    override fun getScreenSizeInDp(): Float = getSizeInDp()
    override fun isBaseOnWidth(): Boolean = false
    override fun isScreenBaseOnWidth(): Boolean = isBaseOnWidth()
}
