/*
 * Wraps one log file on disk. It parses the file name into date groups and an index, creates files
 * for a given time and index, and appends bytes through a stream. Until open is called, write and
 * flush do nothing, and close is a no-op.
 */
package com.jalnelia.aclass.log;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One log file named pellemex_log-yyyy-MMdd-N.txt. The fields "year" and "month" hold the two
 * four-digit groups of that name, so "month" holds month and day together: for example, 2024 and
 * 0315.
 */
public class LogFile implements Closeable {

    File file;
    int year;
    int month;
    int index;
    private FileOutputStream stream;
    /**
     * Shared by toDateParts and create, so file names and date comparisons use the same yyyy-MMdd
     * groups.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MMdd");
    private static Pattern NAME_PATTERN = Pattern.compile("pellemex_log-(\\d{4})-(\\d{4})-(\\d+)\\.txt");

    /**
     * Throws for names outside the pattern, so the second match always succeeds and fills year,
     * month and index.
     */
    LogFile(File file) {
        if (!LogFile.isLogFileName(file.getName())) {
            throw new RuntimeException(file.getAbsolutePath() + " is not log file");
        }
        this.file = file;
        Matcher m = NAME_PATTERN.matcher(file.getName());
        if (m.matches()) {
            year = Integer.valueOf(m.group(1));
            month = Integer.valueOf(m.group(2));
            index = Integer.valueOf(m.group(3));
        }
    }

    /**
     * Formats the time as yyyy-MMdd, splits it at the dash and returns both groups as numbers in
     * the same form as the year and month fields.
     */
    public static int[] toDateParts(long timeMillis) {
        String ds = DATE_FORMAT.format(new Date(timeMillis));
        String[] parts = ds.split("-");
        int[] ageParts = new int[2];
        for (int i = 0; i < 2; i++) {
            ageParts[i] = Integer.valueOf(parts[i]);
        }
        return ageParts;
    }

    static boolean isLogFileName(String n) {
        Matcher m = NAME_PATTERN.matcher(n);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    public static LogFile create(File logDir, long timeMillis, long index) {
        // %02d pads the index to two digits: index 3 gives -03, while 12 stays -12. The pattern's
        // \d+ parses both back to plain numbers.
        String name = String.format("pellemex_log-%s-%02d.txt", DATE_FORMAT.format(new Date(timeMillis)), index);
        File file = new File(logDir, name);
        if (!file.exists()) {
            try {
                // A failed creation is ignored. open can still create the file later, because
                // FileOutputStream creates missing files.
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        return new LogFile(file);
    }

    public void delete() {
        if (file != null) {
            file.delete();
            file = null;
        }
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }

    public void flush() {
        if (stream == null) {
            return;
        }
        try {
            stream.flush();
        } catch (IOException e) {
        }
    }

    public void open() throws FileNotFoundException {
        // Opens in append mode, so reopening a file from an earlier run keeps its lines.
        stream = new FileOutputStream(file, true);
    }

    long size() {
        return file.length();
    }

    public void write(byte[] data) throws IOException {
        if (stream == null) {
            return;
        }
        stream.write(data);
    }

    @Override
    public String toString() {
        return String.format("%s", file.getName());
    }
}
