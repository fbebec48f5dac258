/*
 * Callbacks for the GL surface: setup once it exists, resizes, drawing each frame, and final
 * teardown.
 */
package com.jalnelia.rtc.opengl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Lifecycle of the GL renderer's surface, called on the GL thread.
 */
public interface RenderCallback {
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);

    void onDestroy();
}
