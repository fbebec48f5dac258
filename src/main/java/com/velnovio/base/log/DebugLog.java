/*
 * Logs messages to Logcat with a box-drawing left border and an optional thread-name header, and
 * can append formatted lines to a log.txt file under a given folder. setupWithTag sets the file
 * path and opens the writer. Each public log method checks methodCount and then calls printLog.
 * printLog drops everything when the shared Config says NONE, splits long messages into 4000-byte
 * chunks and passes each chunk to printBoxedLines. The file keeps a millisecond timestamp on its
 * first line and is recreated once that is more than seven days old. All state is static and
 * shared by every caller.
 */
package com.velnovio.base.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velnovio.base.utils.AppInfoUtils;
import com.velnovio.base.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具类
 */
public final class DebugLog {

    /**
     * The single shared configuration: setup calls return it for chaining, and printLog and the
     * public methods read its fields directly.
     */
    private final static Config defaultConfig = new Config();

    /**
     * Used by resolveTag whenever a caller passes a null or empty tag.
     */
    private static String defaultTag = "DebugLog";

    /**
     * Opened in append mode by openLogFile and reused for every file write; null until a file has
     * been opened.
     */
    private static FileWriter logWriter;
    /**
     * Set only by setupWithTag; openLogFile does nothing while it is null.
     */
    private static String logFilePath;


    public static Config init(Context context) {
        // Uses the app cache directory from AppInfoUtils as the log folder.
        return setupWithTag("DebugLog", AppInfoUtils.INSTANCE.getCachePath(context));
    }

    /**
     * Rejects an empty tag with IllegalStateException and builds the path as folder + separator +
     * log.txt. It opens the file right away so later writes can reuse the writer.
     */
    public static Config setupWithTag(String tag, String foleder) {
        if (StringUtils.isEmpty(tag)) {
            throw new IllegalStateException("tag may not be empty");
        }
        logFilePath = foleder + File.separator + "log.txt";
        openLogFile();
        return defaultConfig;
    }

    public static void info(String tag, String message) {
        info(tag, message, defaultConfig.methodCount);
    }

    public static void info(String tag, String message, int methodCount) {
        checkMethodCount(methodCount);
        printLog(Log.INFO, tag, message, methodCount, false);
    }

    /**
     * Logs at DEBUG level with the default methodCount from the shared Config.
     */
    public static void log(String tag, String message) {
        debug(tag, message, defaultConfig.methodCount);
    }

    public static void debug(String tag, String message, int methodCount) {
        checkMethodCount(methodCount);
        printLog(Log.DEBUG, tag, message, methodCount, false);
    }

    public static void error(String tag, String message) {
        error(tag, message, null, defaultConfig.methodCount);
    }

    public static void error(String tag, String message, Exception e, int methodCount) {
        checkMethodCount(methodCount);

        // Builds the final text before printing. With both a message and an exception it becomes
        // message + " : " + e.toString(); with only the exception it is e.toString(); with
        // neither, a fixed placeholder is used. For example, "Load failed" with an IOException of
        // "x" gives "Load failed : java.io.IOException: x".
        if (e != null && message != null) {
            message += " : " + e.toString();
        }
        if (e != null && message == null) {
            message = e.toString();
        }
        if (message == null) {
            message = "No message/exception is set";
        }
        printLog(Log.ERROR, tag, message, methodCount, false);
    }

    /**
     * 输出日志
     *
     * @param logLevel    日志级别
     * @param tag         标签
     * @param message     消息
     * @param methodCount 调用链方法数
     * @param showBorder  是否同时写入日志文件
     */
    private static void printLog(int logLevel, String tag, String message, int methodCount, boolean showBorder) {
        // 日志关闭时不输出
        if (defaultConfig.logLevel == LogLevel.NONE) {
            return;
        }

        // 输出线程信息
        printThreadInfo(logLevel, tag, methodCount, showBorder);

        // 输出日志
        byte[] bytes = message.getBytes();
        // Length is counted in bytes of the default charset, not in characters.
        int length = bytes.length;
        // 防止超出Logcat的输出长度限制
        if (length <= 4000) {
            printBoxedLines(logLevel, tag, message, showBorder);
        } else {
            // Walks the byte array in 4000-byte steps. A 9000-byte message goes out as chunks of
            // 4000, 4000 and 1000 bytes, each printed through printBoxedLines.
            for (int i = 0; i < length; i += 4000) {
                int count = Math.min(length - i, 4000);
                printBoxedLines(logLevel, tag, new String(bytes, i, count), showBorder);
            }
        }
    }

    /**
     * 按日志级别输出到Logcat
     */
    private static void printLogcat(int logLevel, String tag, String message) {
        // Falls back to defaultTag for an empty tag, then dispatches on the android.util.Log level
        // constant; any unlisted level is logged as debug.
        String finalTag = resolveTag(tag);
        switch (logLevel) {
            case Log.INFO:
                Log.i(finalTag, message);
                break;
            case Log.DEBUG:
                Log.d(finalTag, message);
                break;
            case Log.ERROR:
                Log.e(finalTag, message);
                break;
            case Log.VERBOSE:
                Log.v(finalTag, message);
                break;
            case Log.WARN:
                Log.w(finalTag, message);
                break;
            case Log.ASSERT:
                Log.wtf(finalTag, message);
                break;
            default:
                Log.d(finalTag, message);
                break;
        }
    }

    /**
     * 输出分隔线，在Logcat中显示为：
     * ╟──────────────────────────────────────────────────────────────────
     */
    private static void printDivider(int logLevel, String tag) {
        printLogcat(logLevel, tag, "\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
    }

    /**
     * 按行输出带左边框的日志
     *
     * @param logLevel   日志级别
     * @param tag        标签
     * @param message    消息
     * @param showBorder 是否同时写入日志文件
     */
    private static void printBoxedLines(int logLevel, String tag, String message, boolean showBorder) {
        // Splits on the platform line separator so each line gets its own Logcat entry with the ║
        // border prefix. File output happens per line and only when showBorder is true.
        for (String line : message.split(System.getProperty("line.separator"))) {
            printLogcat(logLevel, tag, "\u2551 " + line);

            //保存到文本文件
            if (showBorder) {
                writeToFile(logLevel, tag, line);
            }
        }
    }

    /**
     * 输出线程信息
     *
     * @param logLevel    日志级别
     * @param tag         标签
     * @param methodCount 调用链方法数
     * @param showBorder  是否同时写入日志文件
     */
    private static void printThreadInfo(int logLevel, String tag, int methodCount, boolean showBorder) {
        Thread.currentThread().getStackTrace();

        // The thread name and a divider are printed before the message only while showThreadInfo
        // is on; hideThreadInfo turns it off.
        if (defaultConfig.showThreadInfo) {
            printLogcat(logLevel, tag, "\u2551 Thread: " + Thread.currentThread().getName());
            printDivider(logLevel, tag);
        }
    }

    /**
     * 日志文件打开
     */
    public static void openLogFile() {
        // Without a path set by setupWithTag, nothing is opened and logWriter keeps its current
        // value.
        if (logFilePath != null) {
            try {
                File file = new File(logFilePath);
                boolean refreshtTime = false;
                if (file.exists()) {
                    BufferedReader reader = new BufferedReader(new FileReader(file));
                    // The first line of an existing file is expected to hold the millisecond
                    // timestamp written when the file was started.
                    String refreshTimeStr = reader.readLine();
                    // A blank first line returns here without opening a writer.
                    if (StringUtils.isBlank(refreshTimeStr)) {
                        return;
                    }
                    // A non-numeric first line makes parseLong throw NumberFormatException, which
                    // the IOException handler below does not catch.
                    long lastRefreshTime = Long.parseLong(refreshTimeStr);
                    reader.close();
                    // 1000*60*60*24*7 = 604,800,000 ms, which is seven days and fits in an int. An
                    // older file is deleted and flagged so that a fresh timestamp is written,
                    // because the FileWriter below recreates the file.
                    if (System.currentTimeMillis() - lastRefreshTime > 1000 * 60 * 60 * 24 * 7) {
                        file.delete();
                        refreshtTime = true;
                    }
                } else {
                    refreshtTime = true;
                    file.createNewFile();
                }
                // Append mode keeps the existing lines of a recent file; for a deleted or new file
                // the timestamp becomes its first line.
                logWriter = new FileWriter(logFilePath, true);
                if (refreshtTime) {
                    logWriter.write(String.valueOf(System.currentTimeMillis()) + "\n");
                    logWriter.flush();
                }
            } catch (IOException e) {
                // Failures are only printed, leaving logWriter as it was.
                e.printStackTrace();
            }
        }
    }

    private static void writeToFile(int logLevel, String tag, String chunk) {
        // Opens the file lazily when no writer exists yet, then flushes after each line so every
        // line reaches the file immediately.
        if (logWriter == null) {
            openLogFile();
        }
        try {
            logWriter.write(formatLogLine(logLevel, tag, chunk));
            logWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats one file line as "<MM-dd HH:mm:ss.SSS> <level letter>/<tag>: <chunk>" plus a
     * newline. For example, level ERROR with tag Net and chunk timeout gives "<time> E/Net:
     * timeout". A new SimpleDateFormat is built on each call, so no formatter instance is shared
     * between threads.
     */
    public static String formatLogLine(int logLevel, String tag, String chunk) {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
        String time = format.format(new Date());

        String level;
        // Unlisted levels, DEBUG included, map to the letter D.
        switch (logLevel) {
            case Log.VERBOSE:
                level = "V";
                break;
            case Log.WARN:
                level = "W";
                break;
            case Log.ERROR:
                level = "E";
                break;
            case Log.INFO:
                level = "I";
                break;
            case Log.ASSERT:
                level = "A";
                break;
            default:
                level = "D";
        }

        return String.format("%s %s/%s: %s\n", time, level, resolveTag(tag), chunk);
    }

    private static String resolveTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            return tag;
        } else {
            return defaultTag;
        }
    }

    private static void checkMethodCount(int methodCount) {
        // Accepts 0 through 5 inclusive; any other value throws IllegalStateException before
        // anything is logged.
        if (methodCount < 0 || methodCount > 5) {
            throw new IllegalStateException("methodCount must be > 0 and < 5");
        }
    }

    /**
     * 配置
     */
    public static class Config {

        /**
         * 调用链方法数，默认值为2
         */
        int methodCount = 2;

        /**
         * 是否显示线程信息，默认true
         */
        boolean showThreadInfo = true;

        boolean showBorder = false;

        /**
         * 日志级别
         */
        LogLevel logLevel = LogLevel.FULL;

        /**
         * These setters return this, so calls can be chained on the Config returned by init or
         * setupWithTag.
         */
        public Config hideThreadInfo() {
            this.showThreadInfo = false;
            return this;
        }

        public Config setShowBorder(boolean showBorder) {
            this.showBorder = showBorder;
            return this;
        }

        /**
         * true selects FULL; false selects NONE, which makes printLog return before any Logcat or
         * file output.
         */
        public Config setLogLevel(boolean debug) {
            if (debug)
                logLevel = LogLevel.FULL;
            else
                logLevel = LogLevel.NONE;

            return this;
        }
    }

    /**
     * 日志级别
     */
    public enum LogLevel {
        /**
         * NONE silences all output in printLog; FULL lets everything through.
         */
        FULL, NONE
    }

}
