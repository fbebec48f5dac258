/*
 * Layout helpers: dp conversion using AppEnvironment's density, a bottom-aligned 16:9 rectangle,
 * and screen or window positions of views.
 */
package com.jalnelia.aclass.utils;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.luck.picture.lib.R;
import com.jalnelia.aclass.YKApplication;

public class ViewUtils {
    public static int toPixels(int dp) {
        // Truncates toward zero, and needs AppEnvironment.getInstance to have run first, because
        // peekInstance is used directly.
        return (int) (dp * AppEnvironment.peekInstance().getDensity());
    }

    /**
     * Reserves the height from getRatioHeight, fits the largest whole-unit 16:9 box into the
     * remaining height and the width, centres it horizontally and aligns it to the bottom. For
     * example, 1600 by 900 with 132 reserved gives h 100 and v 85. Since v is smaller, the result
     * is (120, 135, 1480, 900).
     */
    public static Rect getAspectRect(int wWidth, int wHeight) {
        float hiddenHeight = ViewUtils.getRatioHeight(wWidth, wHeight);
        int h = (int) (wWidth / 16f);
        int v = (int) ((wHeight - hiddenHeight) / 9f);
        int right, left, top, bottom;
        if (h < v) {
            left = (wWidth - 16 * h) / 2;
            right = wWidth - left;
            top = wHeight - 9 * h;
            bottom = wHeight;
        } else {
            left = (wWidth - 16 * v) / 2;
            right = wWidth - left;
            top = wHeight - 9 * v;
            bottom = wHeight;
        }
        return new Rect(left, top, right, bottom);
    }

    public static int getRatioHeight(int wWidth, int wHeight) {
        // A 16:9 height for a seventh of the width, plus twice the dp_2 dimension.
        float h = wWidth / 7f;
        int v = (int) (h / 16f * 9f);
        int offset = (int) (YKApplication.getInstance().getResources().getDimension(R.dimen.dp_2) * 2);
        return v + offset;
    }

    public static boolean isPointInView(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2] ;
        view.getLocationOnScreen(location);
        // Uses screen coordinates, and the edges count as inside. A view that is not VISIBLE never
        // matches.
        return view.getVisibility() == View.VISIBLE
                && x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    public static Point getWindowLocation(View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        return new Point(loc[0], loc[1]);
    }
}
