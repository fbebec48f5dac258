package com.base.utils;

import android.graphics.Paint;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * Text helpers: stack traces as text, version and number formatting, font metrics.
 */
public class StringUtils {

    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * "1.1.0.0" becomes "V1.1.0": the build part after the third number is dropped.
     */
    public static String formatVersion(String version) {
        if (version == null) {
            return "";
        }
        String[] parts = version.split("\\.");
        StringBuilder sb = new StringBuilder("V");
        for (int i = 0; i < parts.length && i < 3; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    public static String formatOneDecimal(float value) {
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * Line height of the paint's font in pixels, rounded up.
     */
    public static int getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }
}
