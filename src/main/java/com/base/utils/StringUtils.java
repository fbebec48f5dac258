/*
 * Stateless static helpers; each one taking a string or Throwable returns an empty string for null
 * instead of throwing.
 */
package com.base.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * Text helpers: stack traces as text, version, name and number formatting, font metrics, a drawable beside a text.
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
        // The dot is escaped because split takes a regex; "2.3" gives "V2.3", with fewer than
        // three parts kept as they are.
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
        // Locale.US forces a dot as decimal separator, so 3.14159 prints 3.1 on any device.
        return String.format(Locale.US, "%.1f", value);
    }

    /**
     * Line height of the paint's font in pixels, rounded up.
     */
    public static int getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent adds both: ascent -18.5 and descent 4.9 give
        // 23.4, rounded up to 24.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * A file name as a label: without its extension.
     */
    public static String formatName(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that only start with a dot, such as ".notes"; "a.b.pdf" becomes
        // "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Puts the drawable before (side 0) or after (side 1) the view's text, moved by dx, dy pixels.
     */
    public static void applyDrawable(int drawableRes, TextView view, int side, int dx, int dy) {
        Drawable drawable = ContextCompat.getDrawable(view.getContext(), drawableRes);
        if (drawable == null) {
            return;
        }
        // Bounds are set by hand because setCompoundDrawablesRelative draws with the drawable's
        // existing bounds; dx and dy shift it from its natural spot.
        drawable.setBounds(dx, dy, dx + drawable.getIntrinsicWidth(), dy + drawable.getIntrinsicHeight());
        // Relative means start and end follow the layout direction; any side value other than 0 or
        // 1 clears all four drawables.
        view.setCompoundDrawablesRelative(side == 0 ? drawable : null, null, side == 1 ? drawable : null, null);
    }

    /**
     * The typeface the whiteboard writes its text in: the system's default.
     */
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
