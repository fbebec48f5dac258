/*
 * Mutable width and height pair whose fields are public; set() overwrites both at once.
 */
package com.jalnelia.aclass.view.smartcamera.bean;

/**
 * A camera preview or picture size in pixels; set() lets a search reuse one instance.
 */
public class CameraSize {
    public int width;
    public int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
