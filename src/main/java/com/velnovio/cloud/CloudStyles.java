/*
 * Holds two int constants that other code can reference by name.
 */
package com.velnovio.cloud;

public final class CloudStyles {

    public static final int dialog_style = 2131951839;

    public static final int uploadDialogStyle = 2131952354;
}
