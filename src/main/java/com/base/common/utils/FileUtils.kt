/*
 * Builds the app's storage paths, measures free space, derives cache file names, and copies or
 * deletes files. Paths come from two roots: the internal files directory (logs, must-have files,
 * courseware cache) and an external app root, which is the external storage directory plus a
 * folder name from the AppFolderConfig service. The directory getters return plain strings, most
 * ending in a separator, and create nothing; only ensureAppDir and moveCourseLogs make
 * directories. buildCacheFileName puts the url hash into a name, then shortenName trims that name
 * against the courseware cache path, measuring it with getByteLength.
 */
package com.base.common.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import com.base.utils.HashUtils
import com.velnovio.base.utils.AppInfoUtils
import com.velnovio.proxy.AppFolderConfig
import com.velnovio.proxy.ServiceLocator
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.Locale

class FileUtils {
    companion object {
        /**
         * Sentinel that getAvailableCacheSpace returns when external storage is not mounted.
         */
        private val noValue = -1

        // Drops leading characters until the name fits within the path length limit
        private fun shortenName(name: String, context: Context): String {
            val currentCacheDir: String = getCoursewareCacheDir(context)
            // The budget is 255 minus the cache path length minus a margin of 60. With a
            // 40-character cache path, a name must measure under 155 by getByteLength.
            val nameMaxSize = 255 - currentCacheDir.length - 60
            if (getByteLength(name) < nameMaxSize)
                return name
            val nameLength = name.length
            // Trimming from the front keeps the extension and the url hash at the end of the name.
            // If no suffix measures under the budget, the loop ends and the name comes back
            // unchanged.
            for (i in 0 until nameLength) {
                val subStr = name.substring(i)
                val byteLength = getByteLength(subStr)
                if (byteLength < nameMaxSize)
                    return subStr
            }

            return name
        }

        private fun getLogsDir(context: Context): String {
            return getFilesDirPath(context).toString() + File.separator + "logs"
        }

        fun getMustDir(context: Context): String {
            return getFilesDirPath(context).toString() + File.separator + "mustfile" + File.separator
        }

        fun getCoursewareDir(): String {
            return getAppRootDir() + File.separator + "courseware/"
        }

        fun getOomCrashDir(context: Context): String {
            return getLogsDir(context) + "/oomCrash/"
        }

        fun getPlaybackDir(): String {
            return getAppRootDir() + File.separator + "playback/"
        }

        fun getFilesDirPath(context: Context): String? {
            return context.filesDir?.absolutePath
        }

        fun getExternalRoot(): String {
            // Returns an empty string when storage is not mounted. getDownloadDir, getDcimDir and
            // getAppExternalDir then begin with a bare separator, for example "/Download/".
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) return ""
            return Environment.getExternalStorageDirectory().toString()
        }

        /**
         * Unlike getExternalRoot, this builds the path without checking whether external storage
         * is mounted.
         */
        fun getAppRootDir(): String {
            return Environment.getExternalStorageDirectory()
                .toString() + File.separator + ServiceLocator.getService(
                AppFolderConfig::class.java
            ).getRootFolderName()
        }

        fun getAvailableSpaceMb(): Long {
            val externalStorageDirectory: File = Environment.getExternalStorageDirectory()
            val stat = android.os.StatFs(externalStorageDirectory.path)
            val blockSize: Long = stat.blockSize.toLong()
            // Available blocks times block size, cut to whole megabytes by integer division. So
            // 5,000,000,000 bytes gives 4768, and anything under 1 MB gives 0.
            var availableSize = stat.availableBlocks * blockSize
            if (availableSize != 0L) {
                availableSize = availableSize / 1024L / 1024L
            }
            return availableSize
        }

        /**
         * Reports bytes, not megabytes, for the app-specific external files directory. It returns
         * -1 when storage is not mounted, so callers must handle the negative value separately.
         */
        fun getAvailableCacheSpace(context: Context): Long {
            var availableSize = 0L
            if (FileUtils.isExternalMounted()){
                val externalDirForCache: File = context.getExternalFilesDir(null)!!
                val status = android.os.StatFs(externalDirForCache.path)
                availableSize = status.getBlockSizeLong() * status.availableBlocksLong
            }else{
                availableSize = noValue.toLong()
            }
            return availableSize
        }

        fun getShareDir(): String {
            return getAppRootDir() + File.separator + "share"
        }

        fun getLogTempDir(context: Context): String {
            return getLogsDir(context) + "/log/temp/"
        }

        fun getUploadedDir(context: Context): String {
            return getLogsDir(context) + "/uploaded/"
        }

        // Characters outside the 0..255 range count as two
        fun getByteLength(name: String): Int {
            var byteLength = 0
            val length = name.length
            // The loop walks UTF-16 units, so a character outside the Basic Multilingual Plane is
            // counted at both halves and adds four. "ab中" measures 1 + 1 + 2 = 4.
            for (i in 0 until length) {
                val codePoint = name.codePointAt(i)
                if (codePoint in 0..255)
                    byteLength++
                else
                    byteLength += 2
            }
            return byteLength
        }

        fun bytesToMb(bytes: Long): Float {
            // Binary megabytes: 1,572,864 bytes is 1.5.
            return bytes.toFloat() / (1024 * 1024)
        }

        fun formatSize(bytes: Long): String {
            // Zero short-circuits to "0MB". Other values get one decimal in the default locale:
            // 1,572,864 bytes gives "1.5MB", or "1,5MB" where the decimal mark is a comma.
            if (bytes == 0L)
                return "0MB"
            return String.format(Locale.getDefault(), "%.1fMB", bytesToMb(bytes))
        }

        fun buildCacheFileName(
            url: String?,
            fileName: String,
            convertToPdf: Boolean,
            context: Context
        ): String {
            // Everything before the first dot becomes the stem. So "unit.v2.docx" gives the stem
            // "unit" and the suffix ".v2.docx", while a name without a dot is used whole as the
            // stem.
            val index: Int = fileName.indexOf('.')
            val shortName: String = if (index >= 0) fileName.substring(0, index) else fileName
            val name: String = shortName + "-" + HashUtils.hash(url)
            val cacheName: String

            // Three cases, with H the url hash. No conversion gives "unit-H" with no extension. A
            // .doc or .docx being converted gives "unit-H.pdf". Any other converted file keeps its
            // full suffix, so "slides.ppt" becomes "slides-H.ppt".
            if (!convertToPdf) {
                cacheName = name

            } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
                cacheName = "$name.pdf"
            } else {
                cacheName = name + (if (index >= 0) fileName.substring(index) else "")
            }
            return shortenName(cacheName, context)
        }

        /**
         * Copies each top-level entry of the internal course log directory into logs/log/course
         * under the external backdoor directory, deleting any same-named file there first. The
         * source files stay in place, and nothing happens when the source directory is missing.
         */
        fun moveCourseLogs(context: Context) {
            val courseLog: String = getCourseLogDir(context)
            val backdoorDir: String = getBackdoorDir() + "logs/log/course"
            val filesCouse = File(courseLog)
            if (filesCouse.exists() && filesCouse.isDirectory) {
                val courseBackFiles = File(backdoorDir)
                if (!courseBackFiles.exists()) {
                    courseBackFiles!!.mkdirs()
                }

                val children: Array<File> = filesCouse.listFiles()!!
                for (child in children) {
                    val name = child.name
                    val tempFile = File(backdoorDir, name)
                    if (tempFile.exists()) {
                        tempFile.delete()
                    }
                    copyFile(child, tempFile)
                }
            }
        }

        /**
         * Creates the external app root with any missing parents. Exceptions thrown by mkdirs are
         * printed and swallowed.
         */
        fun ensureAppDir() {
            val dir: String = getAppRootDir()
            val dirFile = File(dir)
            if (!dirFile.exists()) {
                try {
                    dirFile.mkdirs()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }

        // Deletes the contents of a directory but keeps the directory itself
        fun deleteChildren(file: File): Boolean {
            if (!file.exists()) return false
            // Returns true for any existing directory, even when some children could not be
            // deleted. A missing path or a plain file returns false and is left untouched.
            if (file.isDirectory) {
                val children = file.listFiles()
                for (child in children!!) {
                    deleteRecursively(child)
                }
                return true
            } else {
                return false
            }
        }

        /**
         * Children are removed first because File.delete fails on a non-empty directory. The
         * return value reflects only the final delete of the given path.
         */
        fun deleteRecursively(file: File): Boolean {
            if (!file.exists())
                return false
            if (file.isDirectory) {
                val files = file.listFiles()
                for (child in files!!) {
                    deleteRecursively(child)
                }
            }
            return file.delete()
        }

        fun deleteFile(file: File): Boolean {
            return if (file.exists()) file.delete() else false
        }

        fun deleteFileByPath(path: String?): Boolean {
            return deleteFile(File(path))
        }

        fun isExternalMounted(): Boolean {
            return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        }

        /**
         * Copies the source into dest with FileChannel.transferTo. Dest is created if missing and
         * otherwise truncated by FileOutputStream. IOExceptions are printed, not thrown, so
         * callers such as moveCourseLogs cannot tell that a copy failed.
         */
        fun copyFile(source: File?, dest: File) {
            var fi: FileInputStream? = null
            var input: FileChannel? = null
            var output: FileChannel? = null
            var fo: FileOutputStream? = null
            try {
                if (!dest.exists()) {
                    dest.createNewFile()
                }

                fi = FileInputStream(source)
                fo = FileOutputStream(dest)
                input = fi.channel//得到对应的文件通道
                output = fo.channel//得到对应的文件通道
                input!!.transferTo(0, input.size(), output)//连接两个通道，并且从in通道读取，然后写入out通道
            } catch (exception: IOException) {
                exception.printStackTrace()
            } finally {
                try {
                    if (fi != null) {
                        fi.close()
                    }
                    if (input != null) {
                        input.close()
                    }
                    if (fo != null) {
                        fo.close()
                    }
                    if (output != null) {
                        output.close()
                    }
                } catch (exception: IOException) {
                    exception.printStackTrace()
                }
            }
        }

        fun getApkDir(context: Context): String {
            return getAppExternalDir(context) + "apk/"
        }

        fun getBackdoorDir(): String {
            return getAppRootDir() + File.separator + "backdoor/"
        }

        fun getCameraCacheDir(): String {
            return getAppRootDir() + File.separator + "CameraCache"
        }

        fun getHeadResultPath(): String {
            return getAppRootDir() + File.separator + "headResult.jpg"
        }

        fun getCourseLogDir(context: Context): String {
            return getLogsDir(context) + "/log/course/"
        }

        fun getCoursewareCacheDir(context: Context): String {
            return getFilesDirPath(context).toString() + File.separator + "courseware/"
        }

        fun getCrashDir(context: Context): String {
            return getLogsDir(context) + "/crash/"
        }

        fun getLogsLogDir(context: Context): String {
            return getAppRootDir() + File.separator + "logs/log/"
        }

        fun getDownloadDir(): String {
            return getExternalRoot() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator
        }

        fun getDcimDir(): String {
            return getExternalRoot() + File.separator + Environment.DIRECTORY_DCIM + File.separator
        }

        fun getAppExternalDir(context: Context): String {
            return getExternalRoot() + File.separator + AppInfoUtils.getPackageName(context) + File.separator
        }

        fun getFileUri(file: File?, context: Context?): Uri? {
            // From API 24, a content Uri is built through FileProvider with the package name plus
            // ".fileprovider" as the authority, which must match a provider declared in the
            // manifest. Without a context this branch returns null. Older versions get a file Uri
            // directly.
            if (Build.VERSION.SDK_INT >= 24) {
                return if (context != null) {
                    FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file!!)
                } else {
                    null
                }
            }
            return Uri.fromFile(file)
        }

        fun getGlideDir(): String {
            return getAppRootDir() + File.separator + "glide"
        }

        fun getJniCrashDir(context: Context): String {
            return getLogsDir(context) + "/jniCrash/"
        }

        fun getLogDir(context: Context): String {
            return getLogsDir(context) + "/log/"
        }
    }
}
