/*
 * Thin static layer over the shared com.base.common.utils.FileUtils companion. Most methods return
 * a directory path or forward a call, several passing the YKApplication instance as context, and
 * CacheManager and PageDownloadManager get their directories here. The class also has its own
 * helpers that read and write whole strings, size a file tree recursively and turn a file into a
 * Uri for sharing.
 */
package com.jalnelia.aclass.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.jalnelia.aclass.YKApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

    public static String getRootDir() {
        return com.base.common.utils.FileUtils.Companion.getAppRootDir();
    }

    public static long getStorageCapacity() {
        return com.base.common.utils.FileUtils.Companion.getAvailableSpaceMb();
    }

    public static long getFreeMemory(Context context) {
        return com.base.common.utils.FileUtils.Companion.getAvailableCacheSpace(context);
    }

    public static String getShareDirPath() {
        return com.base.common.utils.FileUtils.Companion.getShareDir();
    }

    public static String getAppVersionName() {
        return com.base.common.utils.FileUtils.Companion.getLogTempDir(YKApplication.getInstance());
    }

    /**
     * The directory CacheManager treats as its cache directory comes from the companion's
     * getUploadedDir.
     */
    public static String getCacheDir() {
        return com.base.common.utils.FileUtils.Companion.getUploadedDir(YKApplication.getInstance());
    }

    /**
     * 从文件读取字符串
     */
    public static String readFileToString(File file) {
        // Reads one char at a time through a FileReader, which decodes with the platform default
        // charset. A missing file gives an empty string, and an I/O error returns whatever was
        // read before it; all errors are swallowed.
        StringBuffer sb = new StringBuffer();
        FileReader reader = null;
        try {
            if (file.exists()) {
                reader = new FileReader(file);

                int chars = 0;
                while ((chars = reader.read()) != -1) {
                    sb.append((char) chars);
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            // The reader is closed in finally, so it is released whether reading finished or
            // failed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return sb.toString();
    }

    /***
     * 从string写文件
     */

    public static void writeStringToFile(String path,String fileName,String content) {
        // An existing file is left untouched, so this only creates new files. The directory in
        // path must exist, or FileWriter throws and the error is printed.
        File file = new File(path, fileName);
        if (!file.exists()) {
            FileWriter fileWriter = null;
            try {
                fileWriter = new FileWriter(file);
                fileWriter.write(content);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileWriter != null)
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    public static float toMegabytes(long bytes) {
        return com.base.common.utils.FileUtils.Companion.bytesToMb(bytes);
    }

    public static String formatSize(long byteSize) {
        return com.base.common.utils.FileUtils.Companion.formatSize(byteSize);
    }

    public static long sizeOf(File fd) {
        long whole = 0;
        // Sums file lengths through every level; for example, a folder with files of 10 and 20
        // bytes and a subfolder holding 5 bytes gives 35.
        if (fd.isDirectory()) {
            for (File file : fd.listFiles()) {
                whole += sizeOf(file);
            }
        } else {
            whole = fd.length();
        }

        return whole;
    }

    public static String buildUniqueFileName(String filePath, String fileName, boolean isRename) {
        return com.base.common.utils.FileUtils.Companion.buildCacheFileName(filePath,fileName,isRename,YKApplication.getInstance());
    }

    public static void createDirectories() {
        com.base.common.utils.FileUtils.Companion.moveCourseLogs(YKApplication.getInstance());
    }

    public static void clearTempFiles() {
        com.base.common.utils.FileUtils.Companion.ensureAppDir();
    }

    public static boolean deleteRecursively(File f) {
        // Forwards to the companion's deleteChildren; CacheManager.clearTempCache empties
        // directories through it.
        return com.base.common.utils.FileUtils.Companion.deleteChildren(f);
    }

    public static boolean deleteFile(File file) {
        // Forwards to the companion's deleteRecursively; trimToSize deletes each entry through it.
        return com.base.common.utils.FileUtils.Companion.deleteRecursively(file);
    }

    public static boolean fileExists(String filePath) {
        // Returns whatever the companion's deleteFileByPath returns for this path.
        return com.base.common.utils.FileUtils.Companion.deleteFileByPath(filePath);
    }

    public static void copyFile(File src, File dst) {
        com.base.common.utils.FileUtils.Companion.copyFile(src,dst);
    }

    public static String getBackdoorDir() {
        // The result ends with a slash, so a file name can be appended directly.
        return FileUtils.getRootDir() + File.separator + "backdoor/";
    }

    public static String getImageCacheDir() {
        return com.base.common.utils.FileUtils.Companion.getCameraCacheDir();
    }

    public static String getDataDir() {
        return com.base.common.utils.FileUtils.Companion.getHeadResultPath();
    }

    public static String getExternalCacheDir() {
        return com.base.common.utils.FileUtils.Companion.getCourseLogDir(YKApplication.getInstance());
    }

    public static String getDownloadDir() {
        // PageDownloadManager.downloadFile appends a generated file name straight onto this path,
        // and CacheManager counts and trims it.
        return com.base.common.utils.FileUtils.Companion.getCoursewareCacheDir(YKApplication.getInstance());
    }

    public static String getPdfDir() {
        return com.base.common.utils.FileUtils.Companion.getCrashDir(YKApplication.getInstance());
    }

    public static String getCoursewareDir() {
        return com.base.common.utils.FileUtils.Companion.getLogsLogDir(YKApplication.getInstance());
    }

    public static Uri getFileUri(File file) {
        Uri fileUri = null;
        // From API 24 a FileProvider content Uri is built with a fixed authority, which must match
        // a provider declared in the manifest. The file must also lie under that provider's
        // configured paths, or getUriForFile throws IllegalArgumentException. Older releases get a
        // plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(YKApplication.getInstance(), "com.easy_speed.meeting.fileprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }

        return fileUri;
    }

    public static Uri getFileUriFromPath(String filePath) {
        return getFileUri(new File(filePath));
    }

    public static String getSdcardRoot() {
        return com.base.common.utils.FileUtils.Companion.getGlideDir();
    }

    public static String getDataCacheDir() {
        return com.base.common.utils.FileUtils.Companion.getJniCrashDir(YKApplication.getInstance());
    }

    public static String getAppDataDir() {
        return com.base.common.utils.FileUtils.Companion.getLogDir(YKApplication.getInstance());
    }

    public static String getInternalFilesDir() {
        return com.base.common.utils.FileUtils.Companion.getMustDir(YKApplication.getInstance());
    }

    public static String getTempCacheDir() {
        return com.base.common.utils.FileUtils.Companion.getCoursewareDir();
    }

    public static String getCrashLogDir() {
        return com.base.common.utils.FileUtils.Companion.getOomCrashDir(YKApplication.getInstance());
    }

    public static String getCacheRoot() {
        return com.base.common.utils.FileUtils.Companion.getPlaybackDir();
    }
}
