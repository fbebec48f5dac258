/*
 * Supplies app-level paths and names. getCachePath picks a cache directory once and keeps it in
 * cachePath for later calls.
 */
package com.velnovio.base.utils

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import javax.security.auth.x500.X500Principal

object AppInfoUtils {
    private var cachePath: String? = ""
    private val tempBuffer = StringBuffer()
    private val debugPrincipal = X500Principal("CN=Android Debug,O=Android,C=US")


    /**
     * External cache is chosen only when storage is mounted and the directory exists, otherwise
     * internal cache; a null context yields an empty string, which stays uncached and is retried
     * on the next call.
     */
    fun getCachePath(context: Context?): String {
        if (TextUtils.isEmpty(cachePath)) {
            cachePath =
                if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState() && context?.externalCacheDir != null) {
                    context.externalCacheDir!!.path
                } else context?.cacheDir?.path
        }
        return cachePath ?: ""
    }

    fun getPackageName(context: Context):String {
        return context.packageName
    }

}
