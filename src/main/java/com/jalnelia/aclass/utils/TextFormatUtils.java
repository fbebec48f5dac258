/*
 * Static helpers that list asset files and turn chat markup into HTML, replacing emoji tokens with
 * img tags and newlines with br tags.
 */
package com.jalnelia.aclass.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFormatUtils {

    public static String[] listAssets(Context context, String path) {
        AssetManager assets = context.getAssets();
        String assets_list[] = null;
        try {
            assets_list = assets.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when AssetManager.list throws.
        return assets_list;
    }

    public static String convertEmojiToImg(String content) {
        Pattern p = Pattern.compile("\\[:(\\d+):\\]");
        Matcher m = p.matcher(content);

        while (m.find()) {
            String img = m.group(1);
            // Example: "hi [:12:] [:3:]" becomes "hi <img src="12.png"/> <img src="3.png"/>". The
            // matcher scans the original text while each pass rewrites the leftmost remaining
            // token, so the two stay in step.
            content = content.replaceFirst("\\[:(\\d+):\\]", "<img src=\"" + img + ".png\"/>");
        }

        return content;
    }

    public static String convertNewlinesToBr(String content) {
        Pattern p = Pattern.compile("\\n");
        Matcher m = p.matcher(content);
        while (m.find()) {
            // Each pass replaces the first remaining newline, so every newline becomes <br>.
            content = content.replaceFirst("\\n", "<br>");
        }
        return content;
    }
}
