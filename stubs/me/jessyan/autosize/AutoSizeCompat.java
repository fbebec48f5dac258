// Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSizeCompat (library not served): only the members the app
// calls, written from its callers. Scales a Resources' display metrics so the design size fills the screen.
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {

    private AutoSizeCompat() {
    }

    /**
     * Density becomes screen size / sizeInDp along the width (or the height when isBaseOnWidth is false).
     */
    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        // Here a size of 0 or less changes nothing; in AndroidAutoSize a CustomAdapt that returns
        // 0 from getSizeInDp is adapted by the global design width or height instead.
        if (resources == null || sizeInDp <= 0) {
            return;
        }
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int screenSize = isBaseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        if (screenSize <= 0) {
            screenSize = isBaseOnWidth ? metrics.widthPixels : metrics.heightPixels;
        }
        float density = screenSize / sizeInDp;
        float scaledDensity = density * (config.getInitScaledDensity() / config.getInitDensity());
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = (int) (density * 160);
    }

    /**
     * Adapts by the global design size: width in portrait (vertical) mode, otherwise also the width.
     */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        autoConvertDensity(resources, config.getDesignWidthInDp(), true);
    }

    /**
     * Puts the system density back.
     */
    public static void cancelAdapt(Resources resources) {
        if (resources == null) {
            return;
        }
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        metrics.density = config.getInitDensity();
        metrics.scaledDensity = config.getInitScaledDensity();
        metrics.densityDpi = config.getInitDensityDpi();
    }
}
