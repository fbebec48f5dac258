// Stand-in for AndroidAutoSize's me.jessyan.autosize.onAdaptListener (library not served): called before and after
// an activity is adapted.
package me.jessyan.autosize;

import android.app.Activity;

public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);
}
