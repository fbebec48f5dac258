/*
 * Keeps no state: rotate passes both arrays and the source size to native code and returns its int
 * result unchanged.
 */
package com.pelbetia.ffmpeg;

/**
 * Java side of the native image rotation (same native library as SwScale): rotates one frame of
 * width x height from src into dst by degree (90, 180 or 270).
 */
public class Rotator {

    public static int rotate(byte[] src, byte[] dst, int width, int height, int degree) {
        return jni_rotate(src, dst, width, height, degree);
    }

    private static native int jni_rotate(byte[] src, byte[] dst, int width, int height, int degree);
}
