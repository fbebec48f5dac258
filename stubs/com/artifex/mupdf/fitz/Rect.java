// Stand-in for MuPDF fitz (com.artifex.mupdf.fitz, not served here): only the members the app calls. Page counts and sizes come from the real file through pdfbox-android; drawing is a plain blank page.
package com.artifex.mupdf.fitz;

/** A rectangle from (x0, y0) to (x1, y1). */
public class Rect {
    public float x0;
    public float y0;
    public float x1;
    public float y1;

    public Rect(float x0, float y0, float x1, float y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }
}
