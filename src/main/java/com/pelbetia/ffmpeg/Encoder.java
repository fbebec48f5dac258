/*
 * Every call goes through encoderHandle. init stores the native pointer; encode, setBitrate and
 * requestKeyFrame pass it to native code; release frees it and resets it to 0. Without a handle,
 * encode throws, setBitrate returns -1, and requestKeyFrame and release do nothing. finalize acts
 * as a last release for a handle the caller never freed.
 */
package com.pelbetia.ffmpeg;

import android.util.Log;

/**
 * Java side of the native ffmpeg H.264 encoder (same native library as SwScale): init() creates a
 * native encoder context held in encoderHandle, encode() turns one frame in the init colour format
 * into encoded bytes and reports a key frame in keyFlag[0].
 */
public class Encoder {

    /**
     * Pointer to the native encoder context; 0 means none is held.
     */
    private long encoderHandle;

    /**
     * Returns 0 on success and -1 when the native context could not be made.
     */
    public int init(int width, int height, int colorFormat, int frameRate, int bitrate, int keyFrameInterval) {
        long ptr = jni_encoder_init(width, height, colorFormat, frameRate, bitrate, keyFrameInterval);
        if (ptr == 0) {
            return -1;
        }
        encoderHandle = ptr;
        return 0;
    }

    /**
     * Returns the number of bytes written to out, 0 when no frame came out yet, negative on error.
     */
    public int encode(long pts, byte[] in, byte[] out, byte[] keyFlag) {
        if (encoderHandle == 0) {
            throw new RuntimeException("encoderHandle == 0, you should call init() first");
        }
        return jni_encoder_encode(encoderHandle, pts, in, out, keyFlag);
    }

    public int setBitrate(int bitrate) {
        if (encoderHandle == 0) {
            return -1;
        }
        return jni_encoder_set_bitrate(encoderHandle, bitrate);
    }

    public void requestKeyFrame() {
        if (encoderHandle != 0) {
            jni_encoder_request_key_frame(encoderHandle);
        }
    }

    public void release() {
        if (encoderHandle != 0) {
            jni_encoder_release(encoderHandle);
            // Zeroing the handle makes a second release a no-op and makes a later encode throw
            // instead of passing a freed pointer to native code.
            encoderHandle = 0L;
        }
    }

    /**
     * Runs only when the garbage collector reclaims the object, at no fixed time, so the error log
     * marks a handle that was left open.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (encoderHandle != 0) {
            Log.e("lqp", "encoderHandle != 0, jni memory should free manually");
            this.release();
        }
    }

    private native long jni_encoder_init(int width, int height, int colorFormat, int frameRate, int bitrate, int keyFrameInterval);

    private native int jni_encoder_encode(long handle, long pts, byte[] in, byte[] out, byte[] keyFlag);

    private native int jni_encoder_set_bitrate(long handle, int bitrate);

    private native void jni_encoder_request_key_frame(long handle);

    private native void jni_encoder_release(long handle);
}
