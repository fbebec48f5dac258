/*
 * A singleton that, once init has installed it as the default uncaught-exception handler, turns
 * each crash and each report call into one text file through write, then hands crashes on to the
 * earlier handler. All output goes through write, which never lets a RuntimeException reach its
 * caller.
 */
package com.jalnelia.aclass.utils;

import android.content.Context;

import com.drariza.rtc.pellemex.RecorderLog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's own crash log: uncaught exceptions and reported errors are written as files into the crash folder
 * (FileUtils.getPdfDir(), which UploadLogManager.uploadCrashLogs uploads), named
 * crash-yyyy-MM-dd-HH-mm-ss-<epoch ms>.txt. Uncaught exceptions are passed on to the handler that was installed before.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static final CrashReporter INSTANCE = new CrashReporter();

    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Installs the handler once; a second call changes nothing.
     */
    public synchronized void init(Context context) {
        // When there was no earlier handler, previousHandler stays null, so the check on the
        // current default handler is what makes a repeat call return.
        if (previousHandler != null || Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        write("thread: " + thread.getName() + "\n" + stackTrace(throwable));
        if (previousHandler != null) {
            // With no earlier handler, nothing runs after the file is written.
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    public void report(Throwable throwable) {
        write(stackTrace(throwable));
    }

    public void report(String message) {
        write(message);
    }

    private static String stackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private void write(String content) {
        try {
            long now = System.currentTimeMillis();
            // The millisecond suffix keeps two reports made in the same second from sharing a file
            // name.
            String name = "crash-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date(now))
                    + "-" + now + ".txt";
            String dir = FileUtils.getPdfDir();
            // The folder is created if it is missing; an existing folder is left as it is.
            new File(dir).mkdirs();
            FileUtils.writeStringToFile(dir, name, content);
        } catch (RuntimeException e) {
            RecorderLog.logError("CrashReporter", "crash log not written: " + e);
        }
    }
}
