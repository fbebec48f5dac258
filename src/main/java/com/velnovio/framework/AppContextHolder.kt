/*
 * Keeps one file-level Context; calling getAppContext before setAppContext throws
 * UninitializedPropertyAccessException.
 */
package com.velnovio.framework

import android.content.Context

private lateinit var application: Context

fun getAppContext(): Context {
    return application
}

fun setAppContext(context: Context) {
    application = context
}
