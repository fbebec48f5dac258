/*
 * Stateless static helpers.
 */
package com.jalnelia.rtc;

import java.io.Closeable;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Small I/O helpers for the RTC code: closing a stream without caring about its error, and a
 * throwable's stack trace as text for the logs.
 */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        // Null is accepted so a finally block can close without checking whether opening
        // succeeded; any exception from close() is swallowed.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            // A null throwable gives an empty string instead of throwing.
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        // Flushing pushes the PrintWriter's buffered text into the StringWriter before it is read.
        pw.flush();
        return sw.toString();
    }
}
