/*
 * Keeps the app's on-disk cache under a size cap. calcCacheSize sums a fixed set of directories.
 * When that sum reaches maxCacheSize, cleanUp first clears the top-level entries of getCacheDir,
 * and if the cache is still over the cap it calls trimToSize, which deletes children of the
 * download and cache-root directories oldest first. clearTempCache empties the same directories
 * outright. All state lives on disk, and every size check walks every directory again.
 */
package com.jalnelia.aclass.utils;

import android.text.TextUtils;

import com.jalnelia.aclass.YKApplication;
import com.drariza.rtc.pellemex.RecorderLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CacheManager {
    private static final String TAG = "q";
    /**
     * 1200 MiB, that is 1,258,291,200 bytes; it is both the trigger in cleanUp and the target
     * trimToSize uses for an argument of 0.
     */
    private static long maxCacheSize = 1200 * (1024 * 1024);
    public static final long reserveCacheSize = 300 * (1024 * 1024);

    public static void cleanUp() {
        long calcCacheSize = calcCacheSize();
        if (calcCacheSize >= maxCacheSize) {
            // Only top-level entries go here; a subdirectory that still holds files stays, because
            // File.delete fails on a non-empty directory.
            deleteFiles(FileUtils.getCacheDir(), null);
            calcCacheSize = calcCacheSize();
            if (calcCacheSize >= maxCacheSize) {
                trimToSize(0);
            }
        }
    }
    public static long calcCacheSize()  {
        long whole = 0L;
        try {
            // In the root directory only names ending in these letters count; the match has no
            // dot.
            whole = calcDirSize(FileUtils.getRootDir(), "apk") + 0;
            whole += calcDirSize(FileUtils.getRootDir(), "pdf");
            whole += calcDirSize(FileUtils.getRootDir(), "png");
            whole += calcDirSize(FileUtils.getTempCacheDir(), null);
            whole += calcDirSize(FileUtils.getDownloadDir(), null);
            whole += calcDirSize(FileUtils.getBackdoorDir(), null);
            whole += calcDirSize(FileUtils.getCacheRoot(), null);
            whole += calcDirSize(FileUtils.getCacheDir(), null);
            whole += calcDirSize(FileUtils.getImageCacheDir(), null);
            whole += calcDirSize(FileUtils.getSdcardRoot(), null);
            whole+= calcDirSize(com.base.common.utils.FileUtils.Companion.getApkDir(YKApplication.getInstance()),null);
        } catch (Exception e) {
            // An exception skips the remaining directories and returns the sum gathered so far.
            RecorderLog.logWarn(TAG, String.format("calcCache Failed! Error=%s", e.getMessage()));
        }
        return whole;
    }

    public static long calcDirSize(String dirPath, String extension) {
        long whole = 0;
        File[] files;
        // A null or empty extension selects every child, and sizeOf sizes subdirectories
        // recursively.
        if (TextUtils.isEmpty(extension)) {
            files = new File(dirPath).listFiles();
        } else {
            files = new File(dirPath).listFiles(file -> file.getName().endsWith(extension));
        }

        // listFiles gives null for a missing path or a non-directory, which counts as 0.
        if (files == null) return 0;
        for (File file : files) {
            whole += FileUtils.sizeOf(file);
        }
        return whole;
    }


    public static void clearTempCache()  {
        // The steps share one try, so an exception stops every later deletion.
        try {
            deleteFiles(FileUtils.getRootDir(), "apk");
            deleteFiles(FileUtils.getRootDir(), "pdf");
            deleteFiles(FileUtils.getRootDir(), "png");
            FileUtils.deleteRecursively(new File(FileUtils.getTempCacheDir()));
            FileUtils.deleteRecursively(new File(FileUtils.getDownloadDir()));
            FileUtils.deleteRecursively(new File(FileUtils.getBackdoorDir()));
            FileUtils.deleteRecursively(new File(com.base.common.utils.FileUtils.Companion.getApkDir(YKApplication.getInstance())));
            deleteFiles(FileUtils.getCacheRoot(), null);
            deleteFiles(FileUtils.getCacheDir(), null);
            deleteFiles(FileUtils.getImageCacheDir(), null);
            deleteFiles(FileUtils.getSdcardRoot(), null);
            deleteFiles(com.base.common.utils.FileUtils.Companion.getApkDir(YKApplication.getInstance()), null);
        } catch (Exception e) {
            RecorderLog.logWarn(TAG, String.format("clearCache Failed! Error=%s", e.getMessage()));
        }

    }

    public static void deleteFiles(String dirPath, String extension) {
        File[] files;
        if (TextUtils.isEmpty(extension)) {
            files = new File(dirPath).listFiles();
        } else {
            files = new File(dirPath).listFiles(file -> file.getName().endsWith(extension));
        }

        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Example: a total of 1500 MiB with expectedSize 400 MiB gives a target of 1100 MiB. A total
     * below expectedSize clears the whole temporary cache instead, which never happens for 0.
     */
    private static void trimToSize(long expectedSize) {
        long size = calcCacheSize();
        if (size < expectedSize) {
            clearTempCache();
            return;
        }

        // 目标缓存空间
        long targetSize = expectedSize == 0 ? maxCacheSize : size - expectedSize;

        List<String> dirs = new ArrayList<>();
        dirs.add(FileUtils.getDownloadDir());
        dirs.add(FileUtils.getCacheRoot());

        List<File> files = new ArrayList<>();

        for (String dir : dirs) {
            File parentFile = new File(dir);
            if (parentFile.exists()) {
                List<File> subFiles = Arrays.asList(parentFile.listFiles());
                files.addAll(subFiles);
            }
        }

        // 按照文件修改时间排序
        Collections.sort(files, modifiedTimeComparator());

        // 从最早修改的开始删除
        for (File file : files) {
            FileUtils.deleteFile(file);
            // A full recount follows each deletion, so the loop stops at the first entry that
            // brings the total below the target.
            if (calcCacheSize() < targetSize) {
                // 目标:缓存控制到阈值
                break;
            }
        }
    }

    private static Comparator<File> modifiedTimeComparator() {
        return (lhs, rhs) -> {
            // The long difference is reduced to its sign instead of being cast to int, which could
            // overflow; for example, 2000 against 1000 gives 1.
            long result = lhs.lastModified() - rhs.lastModified();
            if (result > 0) return 1;
            else if (result == 0) return 0;
            else return -1;
        };
    }
}
