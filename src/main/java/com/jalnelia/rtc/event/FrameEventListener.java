/*
 * Groups the video-channel lifecycle and raw frame callbacks, so a listener overrides only what it
 * renders or tracks.
 */
package com.jalnelia.rtc.event;

/**
 * Video channel and frame events of the RTC SDK. Every method has an empty default.
 */
public interface FrameEventListener {
    default void onVchConnect(int result) {
    }

    default void onVchDisconnect() {
    }

    default void onVchStartRecord(int result, int purpose) {
    }

    default void onVchStopRecord(int purpose) {
    }

    default void onVchStartPlay(int pic, int uid) {
    }

    default void onVchStopPlay(int pic, int uid) {
    }

    /**
     * The frame is delivered as a byte array together with its track, frame type and size.
     */
    default void onFrameBytes(int track, int ftype, int size, byte[] frame) {
    }

    default void onTracks(int[] trackTypes) {
    }
}
