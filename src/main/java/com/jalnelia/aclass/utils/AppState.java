/*
 * Keeps one listener set through AppEnvironment.registerListener and a static string shared by
 * every instance; StateListener declares no methods.
 */
package com.jalnelia.aclass.utils;

public class AppState {
    private final String tag = AppUpdater.class.getSimpleName();
    private int index = 0;
    private StateListener listener = null;

    private static String sharedValue = "";

    public static String getSharedValue() {
        return sharedValue;
    }

    public static void setSharedValue(String sharedValue) {
        AppState.sharedValue = sharedValue;
    }

    public interface StateListener {

    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }
}
