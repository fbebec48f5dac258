/*
 * Helpers for splitting a comma-joined data string and pulling a file extension out of its
 * media-type header.
 */
package com.velnovio.base.utils

object MimeUtils {

    /**
     * 分割
     */
    fun splitByComma(base64: String): List<String>?{
        // Returns null when there is no comma or the comma is the first character.
        if (base64.indexOf(",") <= 0){
            return null
        }
        val split = base64.split(",")
        return split
    }

    /**
     * 获取后缀
     */
    fun getFileExtension(base64: String): String? {
        var extension: String? = null
        try {
            // For "data:image/png;base64" the slash is at 10 and the semicolon at 14, giving
            // ".png".
            val startIndex = base64.indexOf("/")
            if (startIndex <= 0) {
                return extension
            }
            val afterStartIndex = base64.indexOf(";")
            if (afterStartIndex <= 0) {
                return extension
            }
            extension = base64.substring(startIndex + 1, afterStartIndex)
            extension = ".$extension"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return extension

    }

}
