/*
 * Wraps a native image-scaling context held as a raw pointer. initScale2 creates the context from
 * the source and destination size and format. scaleImage converts one frame between byte arrays
 * through it, and release frees it and resets the pointer to zero. A zero pointer means no context
 * is held, so scaleImage throws until initialization succeeds. finalize frees a context that was
 * never released.
 */
package com.pelbetia.ffmpeg;

import android.util.Log;

public class SwScale {

    /**
     * Zero whenever no native context is held; every method here tests against zero.
     */
    private long swsHandle;    // 本地sws内存的指针

    /**
     * Static, so it needs no context; it forwards to the native buffer-size query.
     */
    public static int getBufferSize(int width, int height, int format, int align) {
        return jni_av_image_get_buffer_size(width, height, format, align);
    }

    public void release() {
        if (swsHandle != 0) {
            jni_free_SwsContext(swsHandle);
            swsHandle = 0L;
        }
    }

    public int initScale2(int srcWidth, int srcHeight, int srcFmt, int dstWidth, int dstHeight, int dstFmt) {
        long ptr = jni_sws_get_context(srcWidth, srcHeight, srcFmt, dstWidth, dstHeight, dstFmt, 1);
        if (ptr == 0) {
            return -1;
        }
        swsHandle = ptr;
        return 0;
    }

    // 转换原始格式
    public int scaleImage(byte[] srcData, byte[] dstData) {
        if (swsHandle == 0) {
            throw new RuntimeException("swsHandle == 0, you should call initScale() first");
        }
        return jni_scale_image(swsHandle, srcData, dstData);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (swsHandle != 0) {
            Log.e("lqp", "swsHandle != 0, jni memory should free manually");
            this.release();
        }
    }

    private native long jni_sws_get_context(int srcWidth, int srcHeight, int srcFmt, int dstWidth, int dstHeight, int dstFmt, int flags);

    private native int jni_scale_image(long swsHandler, byte[] srcData, byte[] dstData);

    private native void jni_free_SwsContext(long swsHandler);

    private static native int jni_av_image_get_buffer_size(int width, int height, int format, int align);
}
