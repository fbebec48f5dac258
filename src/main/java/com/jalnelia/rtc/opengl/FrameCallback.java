/*
 * GlRenderer calls onFrame on its GL thread and passes a newly allocated array for each frame.
 */
package com.jalnelia.rtc.opengl;

/**
 * Receives each rendered frame read back from the GL renderer: RGBA bytes of the frame size and
 * the frame's timestamp in milliseconds.
 */
public interface FrameCallback {
    void onFrame(byte[] data, long ts);
}
