/*
 * Gives three layouts numbered names. The third points to an HD fragment layout rather than an
 * activity layout.
 */
package com.velnovio.eduui;

/**
 * 布局资源id
 *
 */
public final class LayoutResourceIds {

    /**
     * Layout ids copied from R so other modules can use them without touching R directly.
     */
    public static final int firstLayoutId = R.layout.activity_first;
    public static final int secondLayoutId = R.layout.activity_second;
    public static final int thirdLayoutId = R.layout.one_hd_fragment;
}
