/*
 * Static helpers that turn epoch milliseconds or second counts into display strings.
 */
package com.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration formatting for course lists and the replay bar. Durations are in seconds.
 */
public class DateUtils2 {

    /**
     * A time in epoch milliseconds as "yyyy-MM-dd HH:mm" in the device's time zone.
     */
    public static String format(long timeMillis) {
        // A new SimpleDateFormat is made per call, so no formatter instance is shared between
        // callers.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String formatMinuteSecond(long durationSeconds) {
        // Negative input is clamped to 0, and minutes are not capped: 3725 seconds prints 62:05.
        long seconds = Math.max(0, durationSeconds);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatHourMinuteSecond(long durationSeconds) {
        long seconds = Math.max(0, durationSeconds);
        // With hours split off, 3725 seconds gives 01:02:05.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * Whole minutes in a duration given in seconds.
     */
    public static long toMinutes(long durationSeconds) {
        // Integer division truncates, so 119 seconds gives 1.
        return durationSeconds / 60;
    }
}
