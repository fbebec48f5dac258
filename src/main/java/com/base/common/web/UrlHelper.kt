/*
 * Returns the URL-decoded text after the first occurrence of subString in url. It returns null for
 * an empty url, for no match, or when any exception occurs, such as a failed decode.
 */
package com.base.common.web

import java.net.URLDecoder

object UrlHelper {

    fun extractParam(url: String?, subString: String): String? {
        if (url != null && url.isEmpty()) {
            return null
        }
        try {
            val index = url!!.indexOf(subString)
            if (index < 0) {
                return null
            }
            var param = url.substring(index + subString.length)
            param = URLDecoder.decode(param, "utf-8")
            return param
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
