/*
 * Exposes one drawable resource id, assigned once in a static initializer.
 */
package com.velnovio.pdf;

public final class PdfDrawableIds {
    public static final int drawableResId;

    static {
        drawableResId = 2131231649;
    }
}
