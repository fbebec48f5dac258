/*
 * Converts between device pixels and a fixed standard space of 19200 by 10800 units, in both
 * directions; conversions into the standard space log the error and return 0 on failure.
 */
package com.jalnelia.aclass.pen;

import com.velnovio.proxy.ServiceLocator;

public class CoordConverter {
    public static final String TAG = "k";

    /**
     * With width 1920 and x 960, the result is 960*19200/1920 = 9600. A width of 0 throws
     * ArithmeticException, which is caught, logged, and returns 0.
     */
    public static int localToStdX(int width, int x) {
        try {
            return (int) ((x * 19200) / width);
        } catch (Exception e) {
            e.printStackTrace();
            ServiceLocator.getLogger().logError(TAG, "localToStdX found error: " + e.getMessage());
            return 0;
        }
    }

    public static int localToStdY(int height, int y) {
        try {
            if (height == 0) {
                ServiceLocator.getLogger().logError(TAG, "localToStdY error: java.lang.ArithmeticException: divide by zero");
                return 0;
            }
            return (int) ((y * 10800) / height);
        } catch (Exception e) {
            e.printStackTrace();
            ServiceLocator.getLogger().logError(TAG, "localToStdY found error: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Widens y to long before multiplying, so large y values keep their full product.
     */
    public static long localToStdYLong(int height, int y) {
        try {
            if (height == 0) {
                ServiceLocator.getLogger().logError(TAG, "localToStdY error: java.lang.ArithmeticException: divide by zero");
                return 0;
            }
            return (y * 1L * 10800L) / height;
        } catch (Exception e) {
            e.printStackTrace();
            ServiceLocator.getLogger().logError(TAG, "localToStdY found error: " + e.getMessage());
            return 0;
        }
    }

    public static int stdToLocalX(int width, int x) {
        // Widens to long before multiplying. For example, width 1920 and x 9600 give 960.
        return (int) (((long) x * width) / 19200L);
    }

    public static int stdToLocalY(int height, long y) {
        // With height 1080 and y 5400, the result is 540.
        return (int) ((y * height) / 10800L);
    }

    public static float normalizeStdX(int x) {
        // Maps 0..19200 onto 0..1.
        return x / 19200.0f;
    }
}
