/*
 * Single-method callback for handing one int to a listener.
 */
package com.jalnelia.aclass.view;

/**
 * Passes one int value on (CourseTabLayout hands the selected cw_id to the courseware view).
 */
public interface IntCallback {
    void onValue(int value);
}
