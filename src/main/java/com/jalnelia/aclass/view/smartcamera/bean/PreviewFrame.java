/*
 * Immutable pairing of a preview buffer with its Camera, so a consumer on another thread gets both
 * together.
 */
package com.jalnelia.aclass.view.smartcamera.bean;

import android.hardware.Camera;

/**
 * One preview frame handed from the camera callback to the camera thread: the NV21 bytes and the
 * camera that produced them.
 */
public class PreviewFrame {
    /**
     * The array is kept as given, not copied, so writing into it later changes what this frame
     * holds.
     */
    private final byte[] data;
    private final Camera camera;

    public PreviewFrame(byte[] data, Camera camera) {
        this.data = data;
        this.camera = camera;
    }

    public byte[] getData() {
        return data;
    }

    public Camera getCamera() {
        return camera;
    }
}
