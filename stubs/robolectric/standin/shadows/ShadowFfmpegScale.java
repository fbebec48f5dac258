package standin.shadows;

import com.pelbetia.ffmpeg.SwScale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in (a Robolectric shadow) for the image scaler of the ffmpeg native library (SwScale's natives), which can't
 * be loaded on the JVM: a scaling context is a handle for valid sizes, a frame's buffer size is that of its format
 * (1 and 3: 4:2:0, 12 bits a pixel; 4: RGBA), and scaling leaves the target as it is (no frames are drawn). Registered
 * for every Robolectric run in robolectric.properties (shadows=).
 */
@Implements(value = SwScale.class, isInAndroidSdk = false)
public class ShadowFfmpegScale {
    static final AtomicLong HANDLES = new AtomicLong();

    @Implementation
    protected long jni_sws_get_context(int srcWidth, int srcHeight, int srcFmt, int dstWidth, int dstHeight, int dstFmt, int flags) {
        return srcWidth > 0 && srcHeight > 0 && dstWidth > 0 && dstHeight > 0 ? HANDLES.incrementAndGet() : 0;
    }

    @Implementation
    protected int jni_scale_image(long swsHandler, byte[] srcData, byte[] dstData) {
        return 0;
    }

    @Implementation
    protected void jni_free_SwsContext(long swsHandler) {
    }

    @Implementation
    protected static int jni_av_image_get_buffer_size(int width, int height, int format, int align) {
        return format == 4 ? width * height * 4 : width * height * 3 / 2;
    }
}
