/*
 * Holds an input index, an output index and a label for one audio route, plus static defaults
 * shared by the whole process. Each instance copies defaultSourceIndex and defaultSinkIndex when
 * it is constructed, so changing those statics later affects only new instances.
 */
package com.jalnelia.rtc.track;

public class AudioDeviceInfo {

    public static String platform = "Android Mobile";
    public static String routeName = "Headset";

    public static int defaultSource = 1;
    public static int defaultSourceIndex = 0;
    public static int defaultSink = 1;
    /**
     * Has no initializer, so it is 0.
     */
    public static int defaultSinkIndex;
    /**
     * Headset plug state as ACTION_HEADSET_PLUG reports it (kept in outputIndex): 1 plugged.
     */
    public static int headsetPlugged = 1;

    private int inputIndex = defaultSourceIndex;
    private int outputIndex = defaultSinkIndex;
    private String label = "";

    public AudioDeviceInfo() {
    }

    public int getOutputIndex() {
        return outputIndex;
    }

    public void setOutputIndex(int val) {
        outputIndex = val;
    }

    public int getInputIndex() {
        return inputIndex;
    }

    public void setInputIndex(int val) {
        inputIndex = val;
    }

    public void setLabel(String val) {
        label = val;
    }
}
