/*
 * Static helpers that treat null as empty, so callers can test text without checking for null
 * first.
 */
package com.velnovio.base.utils;

/**
 * Null-safe checks on text.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            // Uses Character.isWhitespace, so tabs and line breaks count as blank but a no-break
            // space counts as content.
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
