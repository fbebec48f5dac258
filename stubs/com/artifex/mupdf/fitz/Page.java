// Stand-in for MuPDF fitz (com.artifex.mupdf.fitz, not served here): only the members the app calls. Page counts and sizes come from the real file through pdfbox-android; drawing is a plain blank page.
package com.artifex.mupdf.fitz;

import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

/** One page of a document. */
public class Page {
    private final Rect bounds;

    Page(PDPage page) {
        PDRectangle box = page.getCropBox();
        float width = box.getWidth();
        float height = box.getHeight();
        int rotation = ((page.getRotation() % 360) + 360) % 360;
        if (rotation == 90 || rotation == 270) {
            float t = width;
            width = height;
            height = t;
        }
        bounds = new Rect(0, 0, width, height);
    }

    /** The page's bounds in points, origin at the top left, rotation applied. */
    public Rect getBounds() {
        // The same mutable Rect every call; MuPDF returns a fresh one, so edits a caller makes
        // here persist.
        return bounds;
    }
}
