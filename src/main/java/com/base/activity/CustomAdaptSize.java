/*
 * A screen reports a size in dp and whether width is its base.
 */
package com.base.activity;

/**
 * A screen that names its own AutoSize design size; ARouter extensions also take it as the mark of
 * the HD (pad) screens.
 */
public interface CustomAdaptSize {
    float getScreenSizeInDp();

    boolean isScreenBaseOnWidth();
}
