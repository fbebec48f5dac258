/*
 * Exposes one layout resource id, assigned once in a static initializer.
 */
package com.velnovio.pdf;

public final class PdfLayoutIds {
    public static final int layoutResId;

    static {
        layoutResId = 2131558643;
    }
}
