// Stand-in for MuPDF fitz (com.artifex.mupdf.fitz, not served here): only the members the app calls. Page counts and sizes come from the real file through pdfbox-android; drawing is a plain blank page.
package com.artifex.mupdf.fitz;

/** A transform; new Matrix() is the identity. */
public class Matrix {
    public float a = 1;
    public float b;
    public float c;
    public float d = 1;
    public float e;
    public float f;

    public Matrix() {
    }
}
