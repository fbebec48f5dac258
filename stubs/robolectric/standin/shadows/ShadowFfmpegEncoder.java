package standin.shadows;

import com.pelbetia.ffmpeg.Encoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in (a Robolectric shadow) for the H.264 encoder of the ffmpeg native library (Encoder's natives), which can't
 * be loaded on the JVM: an encoder context is a handle for valid sizes and encodes nothing (no frame comes out).
 * Registered for every Robolectric run in robolectric.properties (shadows=).
 */
@Implements(value = Encoder.class, isInAndroidSdk = false)
public class ShadowFfmpegEncoder {
    @Implementation
    protected long jni_encoder_init(int width, int height, int colorFormat, int frameRate, int bitrate, int keyFrameInterval) {
        return width > 0 && height > 0 ? ShadowFfmpegScale.HANDLES.incrementAndGet() : 0;
    }

    @Implementation
    protected int jni_encoder_encode(long handle, long pts, byte[] in, byte[] out, byte[] keyFlag) {
        return 0;
    }

    @Implementation
    protected int jni_encoder_set_bitrate(long handle, int bitrate) {
        return 0;
    }

    @Implementation
    protected void jni_encoder_request_key_frame(long handle) {
    }

    @Implementation
    protected void jni_encoder_release(long handle) {
    }
}
