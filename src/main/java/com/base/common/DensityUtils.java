/*
 * Converts density-independent pixels to whole pixels using the system display metrics.
 */
package com.base.common;

import android.content.res.Resources;
import android.util.TypedValue;

public class DensityUtils {

    public static int dpToPx(int i) {
        return dpToPxFloat(i);
    }

    public static int dpToPxFloat(float f) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, and the cast truncates, so 3 dp at density 1.5
        // gives 4.5 and returns 4.
        return (int) TypedValue.applyDimension(1, f, Resources.getSystem().getDisplayMetrics());
    }
}
