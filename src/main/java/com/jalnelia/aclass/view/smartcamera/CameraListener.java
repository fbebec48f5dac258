/*
 * Callback raised when the camera cannot be opened.
 */
package com.jalnelia.aclass.view.smartcamera;

public interface CameraListener {
    void onCameraError();
}
