// Stand-in for AndroidAutoSize's me.jessyan.autosize.internal.CustomAdapt (library not served): an activity that
// names its own design size.
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
