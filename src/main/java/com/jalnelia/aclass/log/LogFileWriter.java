/*
 * Writes Logger2 output to rotating files on disk. The w, d, i and e callbacks run on any thread
 * and only queue a pooled LogEntry. A single writer thread, started in the constructor, drains the
 * queue, formats each entry and appends it to the current LogFile, and to an open course file too.
 * Files roll over when the day changes or the size limit is reached, and the oldest file is
 * deleted once more than eight are tracked.
 */
package com.jalnelia.aclass.log;

import android.content.Context;
import android.util.Log;

import com.base.common.log.Logger2;
import com.jalnelia.aclass.utils.FileUtils;
import com.jalnelia.aclass.utils.AppThreadFactory;
import com.jalnelia.rtc.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LogFileWriter implements Logger2.LogListener {

    /**
     * Built by getInstance over the courseware directory.
     */
    private static volatile LogFileWriter sSecondaryInstance;
    /**
     * Built by getSecondaryInstance over the app data directory; peekInstance returns this one.
     */
    private static volatile LogFileWriter sInstance;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HH:mm:ss.SSS");
    private Date date = new Date();
    private File logDir;
    /**
     * Spent entries returned by writeEntry, kept to about 64, so that enqueue can skip allocation.
     */
    private BlockingQueue<LogEntry> recyclePool = new LinkedBlockingQueue<>();
    private BlockingQueue<LogEntry> writeQueue = new LinkedBlockingQueue<>();
    /**
     * currentFile and logFiles are touched only by the constructor and, after it, by the writer
     * thread.
     */
    private LogFile currentFile;
    private int bufferSize = 1024 * 1024;
    private int maxFileSize = 4 * 1024 * 1024;
    /**
     * Sorted oldest first; rollFile compares against the last element, the newest file.
     */
    private List<LogFile> logFiles = new ArrayList<>();
    private Thread writerThread;
    private Context appContext;
    /**
     * While this is non-null, every formatted line is also appended here.
     */
    private FileOutputStream courseStream;

    /**
     * If flush or close throws, the error is printed and the field keeps its reference.
     */
    public void closeCourse() {
        if (courseStream != null) {
            try {
                courseStream.flush();
                courseStream.close();
                courseStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens course_<cid>_0.txt in append mode, creating it if it is absent. A failure is printed
     * and leaves courseStream unchanged.
     */
    public void openCourse(String cid) {
        String courseName = "course_" + cid + "_0.txt";
        File courseFile = new File(FileUtils.getExternalCacheDir() + courseName);
        try {
            if (!courseFile.exists()) {
                courseFile.createNewFile();
            }
            courseStream = new FileOutputStream(courseFile, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the log directory path; equality and hash depend on the path alone.
     */
    public static class Config2 {
        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || Config2.class != o.getClass()) return false;
            Config2 config = (Config2) o;
            return Objects.equals(path, config.path);
        }

        @Override
        public int hashCode() {
            return Objects.hash(path);
        }
    }

    /**
     * If the directory cannot be created, this logs and returns with logDir null and no writer
     * thread started. A path that exists but is not a directory is only logged. Otherwise the
     * first file is opened before the thread starts.
     */
    private LogFileWriter(Context context, Config2 cfg) {
        appContext = context.getApplicationContext();
        File logDir = new File(cfg.getPath());
        logDir.mkdirs();
        if (!logDir.exists()) {
            Log.e("LogFileWriter", String.format("init log writter failed: %s create failed", logDir.getAbsolutePath()));
            return;
        }
        if (!logDir.isDirectory()) {
            Log.e("LogFileWriter", String.format("init log writter failed: %s is not directory!!", logDir.getAbsolutePath()));
        }
        this.logDir = logDir;
        loadExistingFiles();
        rollIfNeeded();
        writerThread = AppThreadFactory.createThreadWithTag(writerTask, "logFile_thread");
        writerThread.start();
    }

    /**
     * Double-checked lazy creation. The field is volatile, so the unlocked first read sees a fully
     * built writer.
     */
    public static LogFileWriter getInstance(Context context) {
        if (sSecondaryInstance != null) {
            return sSecondaryInstance;
        }
        synchronized (LogFileWriter.class) {
            if (sSecondaryInstance == null) {
                Config2 cfg = new Config2();
                cfg.setPath(FileUtils.getCoursewareDir());
                sSecondaryInstance = new LogFileWriter(context, cfg);
            }
        }
        return sSecondaryInstance;
    }

    /**
     * Same pattern as getInstance, but for the app data directory.
     */
    public static LogFileWriter getSecondaryInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (LogFileWriter.class) {
            if (sInstance == null) {
                Config2 cfg = new Config2();
                cfg.setPath(FileUtils.getAppDataDir());
                sInstance = new LogFileWriter(context, cfg);
            }
        }
        return sInstance;
    }

    /**
     * With no files yet, this starts at index 1. Otherwise a full file from the same day gets the
     * next index, for example 02 after 01, and a new day restarts at 01.
     */
    private void rollFile() {
        LogFile newFile = null;
        if (logFiles.size() <= 0) {
            newFile = createLogFile(System.currentTimeMillis(), 1);
        } else {
            LogFile last = logFiles.get(logFiles.size() - 1);
            long timeMillis = System.currentTimeMillis();
            int[] parts = LogFile.toDateParts(timeMillis);
            // Reuses the last file from the same day while 80% of its size stays under maxFileSize,
            // so it can grow to about 5 MiB. For example, 4.8 MiB times 0.8 gives about 3.84 MiB,
            // which is under 4 MiB, so the file is kept.
            if (parts[0] == last.year && parts[1] == last.month
                    && last.size() * 8 / 10 < maxFileSize) {
                newFile = last;
            } else {
                if (parts[0] == last.year && parts[1] == last.month) {
                    newFile = createLogFile(timeMillis, last.index + 1);
                } else {
                    newFile = createLogFile(timeMillis, 1);
                }
            }
        }
        // If open fails, currentFile stays null, and the writer drops the entries it polls until
        // the next periodic rollIfNeeded retries.
        try {
            IoUtils.closeQuietly(currentFile);
            currentFile = null;
            newFile.open();
            currentFile = newFile;
        } catch (Exception e) {
            logError(new StringBuilder().append("roll log error, ")
                    .append("open file for write failed: ")
                    .append(newFile)
                    .append(", error: ")
                    .append(e.getMessage()).toString());
        }
        // Runs after every roll, including one that reuses the last file.
        trimOldFiles();
    }

    private LogFile createLogFile(long timeMillis, int index) {
        LogFile file = LogFile.create(logDir, timeMillis, index);
        logFiles.add(file);
        return file;
    }

    private void logError(String log) {
        Log.e("LogFileWriter", log);
    }

    public static LogFileWriter peekInstance() {
        return sInstance;
    }

    private boolean endsWithNewline(String s) {
        if (s == null) {
            return false;
        }
        int len = s.length();
        if (len == 0) {
            return false;
        }
        char lastChar = s.charAt(len - 1);
        return lastChar == '\n';
    }

    /**
     * Only names matching the log pattern are tracked. The sort compares numbers, year first, then
     * month, then index, so index 10 follows 9 rather than 1.
     */
    private void loadExistingFiles() {
        File dir = logDir;
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String n = f.getName();
            if (LogFile.isLogFileName(n))
                logFiles.add(new LogFile(f));
        }
        Collections.sort(logFiles, new Comparator<LogFile>() {
            @Override
            public int compare(LogFile o1, LogFile o2) {
                if (o1.year < o2.year) {
                    return -1;
                }
                if (o1.year > o2.year) {
                    return 1;
                }
                if (o1.month < o2.month) {
                    return -1;
                }
                if (o1.month > o2.month) {
                    return 1;
                }
                if (o1.index < o2.index) {
                    return -1;
                }
                if (o1.index > o2.index) {
                    return 1;
                }
                return 0;
            }
        });
    }

    private LogEntry obtainEntry() {
        LogEntry info = recyclePool.poll();
        if (info != null) {
            return info;
        }
        return new LogEntry();
    }

    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * Runs on the caller's thread, so the thread id and name captured here belong to the logging
     * thread. The level is appended to the tag: Net and W give Net/W.
     */
    private void enqueue(String tag, String level, String msg) {
        LogEntry info = obtainEntry();
        Thread currentThread = Thread.currentThread();
        info.fill(now(), tag + "/" + level, msg, currentThread.getId(), currentThread.getName());
        writeQueue.offer(info);
    }

    /**
     * Rolls when no file is open, when today's year or month-day group differs from the current
     * file's, or when the file has reached maxFileSize. It runs once in the constructor and later
     * at most every 30 seconds, so a file can grow past the limit between checks.
     */
    private void rollIfNeeded() {
        boolean needRoll = false;
        if (currentFile == null) {
            needRoll = true;
        } else {
            long timeMillis = System.currentTimeMillis();
            int[] parts = LogFile.toDateParts(timeMillis);
            int year = parts[0];
            int month = parts[1];
            if (year != currentFile.year || month != currentFile.month) {
                needRoll = true;
            } else if (currentFile.size() >= maxFileSize) {
                needRoll = true;
            }
        }
        if (needRoll) {
            LogFile oldFile = currentFile;
            if (oldFile != null) {
                IoUtils.closeQuietly(oldFile);
                currentFile = null;
            }
            rollFile();
        }
    }

    private void trimOldFiles() {
        // Removes only the oldest file per call, so a directory loaded with more than nine files
        // shrinks by one file per roll.
        if (logFiles.size() > 8) {
            LogFile file = logFiles.remove(0);
            IoUtils.closeQuietly(file);
            file.delete();
        }
    }

    /**
     * Produces lines such as "<timestamp> (main/1)/Net/W: ok", with the timestamp in
     * yyyyMMdd-HH:mm:ss.SSS form. Reusing date and dateFormat works because only the writer thread
     * calls this.
     */
    private void writeEntry(LogEntry entry) {
        if (currentFile == null) return;
        if (entry == null) return;
        date.setTime(entry.timeMillis);
        String ts = dateFormat.format(date);
        // A null message becomes "null" plus a newline, because string concatenation turns null
        // into "null".
        if (!endsWithNewline(entry.message)) entry.message += "\n";
        String info = String.format("%s (%s/%s)/%s: %s",
                ts, entry.threadName, entry.threadId, entry.tag, entry.message);
        try {
            // getBytes uses the platform default charset. A write failure is logged, and the entry
            // is still recycled.
            currentFile.write(info.getBytes());
            if (courseStream != null) {
                courseStream.write(info.getBytes());
            }
        } catch (Exception e) {
            logError("write log file failed: " + e.getMessage());
        }
        // Entries beyond the pool limit are left for garbage collection.
        if (recyclePool.size() < 64) {
            entry.clear();
            recyclePool.offer(entry);
        }
    }

    /**
     * The 100 ms poll timeout lets the 30-second roll check run even when no logs arrive. Once one
     * entry is taken, the rest of the queue is drained without waiting, and the file is flushed
     * once per batch.
     */
    private Runnable writerTask = new Runnable() {
        @Override
        public void run() {
            LogEntry entry = null;
            long lastFlushTime = System.currentTimeMillis();
            while (true) {
                try {
                    entry = writeQueue.poll(100, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                }
                long nextTime = System.currentTimeMillis();
                long flushDeltaTime = nextTime - lastFlushTime;
                if (flushDeltaTime > 30 * 1000) {
                    lastFlushTime = nextTime;
                    rollIfNeeded();
                }
                // With no current file, the polled entry is discarded without being pooled.
                if (entry != null && currentFile != null) {
                    writeEntry(entry);
                    while (true) {
                        entry = writeQueue.poll();
                        if (entry == null) {
                            break;
                        }
                        writeEntry(entry);
                    }
                    currentFile.flush();
                }
            }
        }
    };

    @Override
    public void w(String tag, String message) {
        enqueue(tag, "W", message);
    }

    @Override
    public void d(String tag, String message) {
        enqueue(tag, "D", message);
    }

    @Override
    public void i(String tag, String message) {
        enqueue(tag, "I", message);
    }

    @Override
    public void e(String tag, String message) {
        enqueue(tag, "E", message);
    }
}
