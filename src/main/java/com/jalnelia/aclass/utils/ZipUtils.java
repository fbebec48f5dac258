/*
 * Extracts each entry of a zip archive under a destination directory and returns the files it
 * created. unzip walks the entries, skips any whose normalised name contains "../", and passes the
 * rest to extractEntry. extractEntry makes directories or copies file contents, using
 * ensureDirectory and ensureFile. The first entry that cannot be written stops the walk and makes
 * the result null.
 */
package com.jalnelia.aclass.utils;

import com.drariza.rtc.pellemex.RecorderLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class ZipUtils {
    private static final String TAG = "o0";

    /**
     * Null gives false, and an existing path counts only if it is a directory. Otherwise the
     * directory and any missing parents are created.
     */
    private static boolean ensureDirectory(File directory) {
        if (directory == null) {
            return false;
        }
        if (directory.exists()) {
            return directory.isDirectory();
        }
        return directory.mkdirs();
    }

    /**
     * An existing path counts only if it is a regular file. Otherwise the parent directories are
     * made first, and a failure there, a false from createNewFile or an IOException all give
     * false.
     */
    private static boolean ensureFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isFile();
        }
        if (!ensureDirectory(file.getParentFile())) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean extractEntry(File destDir, List<File> files, ZipFile zipFile, ZipEntry entry, String entryName) throws IOException {
        File outputFile = new File(destDir, entryName);
        // The path is added before any writing, so directory entries appear in the result as well.
        files.add(outputFile);
        if (entry.isDirectory()) {
            return ensureDirectory(outputFile);
        }
        if (!ensureFile(outputFile)) {
            return false;
        }
        InputStream source = null;
        OutputStream destination = null;
        try {
            source = new BufferedInputStream(zipFile.getInputStream(entry));
            destination = new BufferedOutputStream(new FileOutputStream(outputFile));

            // Copies in 8 KB chunks; both streams are closed in the finally block.
            byte[] buf = new byte[8192];
            int nRead;
            while ((nRead = source.read(buf)) != -1) {
                destination.write(buf, 0, nRead);
            }
        } finally {
            if (source != null) source.close();
            if (destination != null) destination.close();
        }

        return true;
    }

    public static List<File> unzip(File zipFile, File destDir) throws IOException {
        List<File> files = null;
        // Null arguments return null. An IOException from opening the archive or from copying
        // reaches the caller, and the archive is still closed in the finally block.
        if (zipFile == null || destDir == null) {
            return files;
        }
        files = new ArrayList<File>();
        ZipFile zipDir = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> entries = zipDir.entries();
        RecorderLog.logDebug(TAG, "unzip--start------>");
        try {
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Backslashes become slashes first, so a name containing "..\" is caught by the
                // same check. Skipped entries are left out of the returned list.
                String entryName = entry.getName().replace("\\", "/");
                if (entryName.contains("../")) {
                    RecorderLog.logWarn(TAG, "entryName: " + entryName + " is dangerous!");
                    continue;
                }

                if (!extractEntry(destDir, files, zipDir, entry, entryName)) {
                    RecorderLog.logWarn(TAG, "unzip found exception in " + entryName);
                    // Files already written stay on disk; only the returned list is dropped.
                    files = null;
                    break;
                }
            }
        } finally {
            zipDir.close();
            RecorderLog.logDebug(TAG, "unzip--end------>");
        }
        return files;
    }
}
