/*
 * Common base holding the nullable Context and JsCallback shared by handlers.
 */
package com.base.common.web.factory

import android.content.Context
import com.base.common.web.JsCallback

abstract class BaseDownloadHandler(
    var context: Context?,
    var responseCallback: JsCallback
) : DownloadHandler
