/*
 * Writes log lines to the system log under one tag. After Init turns file logging on, it also
 * appends each line to a file with a timestamp and a level letter. Init and the file writes lock
 * on the class, so no line is written while the target file is changing.
 */
package com.jalnelia.upload.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The upload SDK's log: every line goes to the system log, and also to "upload_sdk.log" in the
 * folder given to Init when writing is on.
 */
public final class Logger {
    private static final String TAG = "UploadSdk";
    private static File logFile;

    private Logger() {
    }

    public static synchronized void Init(File dir, boolean writeLog) {
        logFile = null;
        // The file is used only if the folder exists or can be made; otherwise file logging stays
        // off.
        if (writeLog && dir != null && (dir.isDirectory() || dir.mkdirs())) {
            logFile = new File(dir, "upload_sdk.log");
        }
    }

    public static synchronized void UnInit() {
        logFile = null;
    }

    public static void ERROR(String msg) {
        Log.e(TAG, msg);
        write("E", msg);
    }

    public static void INFO(String msg) {
        Log.i(TAG, msg);
        write("I", msg);
    }

    private static synchronized void write(String level, String msg) {
        if (logFile == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // The file is opened in append mode for each line, and write errors are ignored so logging
        // never throws.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + level + " " + msg + "\n");
        } catch (IOException ignored) {
        }
    }
}
