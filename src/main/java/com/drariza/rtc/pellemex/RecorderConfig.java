/*
 * Mutable settings with defaults; CameraRecorder reads videoType, rotation, useOpenGl, beautyLevel
 * and filterIntensity, which it divides by 100.
 */
package com.drariza.rtc.pellemex;

public class RecorderConfig {
    public int videoType = 2;
    public boolean mirror  = false;
    public boolean flip = false;
    public int rotation = 0;
    public boolean useOpenGl  = true;
    public int filterIntensity = 80;
    public int beautyLevel  = 5;
}
