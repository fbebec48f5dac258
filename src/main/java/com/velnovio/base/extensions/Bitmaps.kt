/*
 * base64ToBitmap decodes text into an image. saveBitmapWithAnyFormat picks a format from the file
 * name and writes through MediaStore on API 29 and later, or to an app folder otherwise.
 */
package com.velnovio.base.extensions

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * Decodes base64 image data; null when the text is not valid base64 or not an image.
 */
fun String.base64ToBitmap(): Bitmap? {
    return try {
        // Bad base64 makes decode throw IllegalArgumentException, which is caught below. Bytes
        // that are not an image make decodeByteArray return null itself.
        val bytes = Base64.decode(this, Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    } catch (e: IllegalArgumentException) {
        null
    }
}

/**
 * Saves the bitmap to the pictures collection under [fileName], in the format its extension
 * names (png, webp, otherwise jpeg). Returns false when nothing could be written.
 */
fun Bitmap.saveBitmapWithAnyFormat(activity: Activity, fileName: String): Boolean {
    // Extension checks ignore case: Photo.PNG gives PNG and image/png, while a name with no known
    // extension gives JPEG.
    val lower = fileName.lowercase()
    val format: Bitmap.CompressFormat
    val mime: String
    when {
        lower.endsWith(".png") -> {
            format = Bitmap.CompressFormat.PNG
            mime = "image/png"
        }
        lower.endsWith(".webp") -> {
            format = Bitmap.CompressFormat.WEBP
            mime = "image/webp"
        }
        else -> {
            format = Bitmap.CompressFormat.JPEG
            mime = "image/jpeg"
        }
    }
    return try {
        var out: OutputStream? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, mime)
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
            val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (uri != null) {
                out = activity.contentResolver.openOutputStream(uri)
            }
        }
        // Reached before API 29, or when insert or openOutputStream gives null. The app's external
        // pictures folder is used, or filesDir when external storage is unavailable.
        if (out == null) {
            val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: activity.filesDir
            dir.mkdirs()
            out = FileOutputStream(File(dir, fileName))
        }
        // use closes the stream even if compress throws. The result is compress's own success
        // flag.
        out.use { compress(format, 100, it) }
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
