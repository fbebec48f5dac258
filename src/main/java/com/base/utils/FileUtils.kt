/*
 * Helpers for file names, URLs, sizes, timestamps and highlighted text. getFileTypeByExtension
 * produces the type numbers that CommonUtils turns into icons, so its cases and that mapping must
 * change together. The SimpleDateFormat fields are shared by every caller of this object.
 */
package com.base.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.log10
import kotlin.math.pow

object FileUtils {
    private var megabyte: Long = 1024 * 1024
    private var maxSize = 100 * megabyte
    private val dateMinuteFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    private val dateSecondFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)

    @JvmStatic
    fun formatTime(time: Long): String {
        return try {
            // The input is seconds since the epoch. It is scaled to milliseconds and printed in
            // the default time zone, so 60 is one minute past the epoch.
            val format = dateMinuteFormat.format(Date(1000 * time))
            format
        } catch (e: Exception) {
            e.printStackTrace()
            "" + time
        }
    }

    @JvmStatic
    fun getFileTypeByExtension(file: String): Int {
        if (TextUtils.isEmpty(file)) {
            return -1
        }
        val index = file.lastIndexOf(".")
        if (index < 0) {
            return -1
        }
        // Only the text after the last dot counts, lowercased. "a.tar.GZ" gives "gz" and so 0,
        // "clip.MP4" gives 6, and "name." gives an empty extension and 0.
        val extension = file.substring(index + 1)
        val fileType = extension.lowercase(Locale.getDefault())
        when (fileType) {
            "bmp", "jpg", "png", "jpeg", "gif" -> return 8
            "wav", "mp3", "m4a", "wma", "aac", "oga", "opus", "flac" -> return 5
            "doc", "docx" -> return 3
            "pdf" -> return 2
            "ppt", "pptm", "pptx" -> return 4
            "avi", "flv", "mpg", "mp4", "mpeg", "wmv", "ogv", "ogg", "mov", "mj2", "webm", "3gp", "3g2", "m4v", "rm", "h264", "vob", "qt" -> return 6
            "html" -> return 7
            "bs" -> return 1
            "cp" -> return 9
            else -> return 0
        }
    }

    @JvmStatic
    fun getFileNameFromUrl(url: String): String {
        if (!url.contains(".")) {
            return url
        }
        val lastdotindex = url.lastIndexOf(".")
        val lastpathindex = url.lastIndexOf("/")
        return if (lastdotindex <= lastpathindex) {
            url
        } else try {
            val index = if (lastpathindex >= 0) lastpathindex + 1 else 0
            url.substring(index)
        } catch (e: Exception) {
            e.printStackTrace()
            url
        }
    }

    @JvmStatic
    fun formatFileSize(size: Long): String {
        if (size <= 0) {
            return "0"
        }
        val units = arrayOf("B", "K", "M", "GB", "TB")
        // digitGroups is the power of 1024 at or below size. For 1536 the ratio of logs is about
        // 1.06, so group 1 gives "1.5K"; 500 gives group 0 and "500B". The #.## pattern drops
        // trailing zeros, so 1048576 prints "1M".
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return DecimalFormat("#.##").format(size / 1024.0.pow(digitGroups.toDouble())) + units[digitGroups]
    }

    fun highlightMatches(color: Int, text: String?, regex: String?): SpannableString {
        val spannable = SpannableString(text)
        // Pattern.LITERAL makes the search text match as plain characters, so "a.b" colors only
        // that exact text, with each non-overlapping occurrence in its own span.
        val pattern = Pattern.compile(regex, Pattern.LITERAL)
        val matcher = pattern.matcher(spannable)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            spannable.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    fun splitFileName(fileName: String): List<String>? {
        if (!fileName.contains(".")) {
            return null
        }
        val lastdotindex = fileName.lastIndexOf(".")
        // A leading dot gives index 0 and so null, which means ".gitignore" is not split.
        // "report.v2.pdf" splits into "report.v2" and ".pdf", and the suffix keeps its dot.
        if (lastdotindex > 0) {
            try {
                val names: MutableList<String> = ArrayList()
                val name = fileName.substring(0, lastdotindex)
                names.add(name)
                val suffix = fileName.substring(lastdotindex, fileName.length)
                names.add(suffix)
                return names
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
        return null
    }
}
