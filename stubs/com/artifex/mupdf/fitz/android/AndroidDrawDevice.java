// Stand-in for MuPDF fitz (com.artifex.mupdf.fitz, not served here): only the members the app calls. Page counts and sizes come from the real file through pdfbox-android; drawing is a plain blank page.
package com.artifex.mupdf.fitz.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.artifex.mupdf.fitz.Matrix;
import com.artifex.mupdf.fitz.Page;

/** Draws pages into bitmaps. */
public final class AndroidDrawDevice {
    private AndroidDrawDevice() {
    }

    /**
     * Returns a bitmap of the area (x0, y0)-(x1, y1) of the page. The stand-in draws no content:
     * the bitmap is a blank white page of that size.
     */
    public static Bitmap drawPage(Page page, Matrix ctm, int x0, int y0, int x1, int y1) {
        // The page and ctm are ignored, unlike MuPDF, which renders the page through ctm; only the
        // pixel area counts.
        int width = Math.max(1, x1 - x0);
        int height = Math.max(1, y1 - y0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }
}
