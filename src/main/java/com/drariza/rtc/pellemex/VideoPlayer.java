/*
 * Feeds encoded video frames that arrive through the jnicb_ callbacks into a MediaCodecDecoder
 * that draws onto the configured Surface. The decoder is created lazily on an incoming frame once
 * the TextureView is available. It is released when the surface, the texture view or the frame
 * size changes, so the next frame rebuilds it. A running frame counter detects gaps, and on a gap
 * the latest frame that arrived with non-zero flags is decoded again as a sync frame.
 */
package com.drariza.rtc.pellemex;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.jalnelia.rtc.DontProguard;
import com.jalnelia.rtc.codec.MediaCodecDecoder;

import java.util.Arrays;

public class VideoPlayer {
    private final String TAG = VideoPlayer.class.getSimpleName();
    private long uid;
    private String description;
    private int width;
    private int height;
    private boolean enabled = false;
    private float playbackRate = 1.0f;
    private SizeListener listener;

    private Handler handler = new Handler(Looper.getMainLooper());
    private Object lock = new Object();
    private MediaCodecDecoder decoder;
    private Surface surface;
    private TextureView textureView;
    private boolean autoRender = true;

    public VideoPlayer(long uid) {
        this.uid = uid;
    }

    public float getPlaybackRate() {
        return playbackRate;
    }

    public String getDescription() {
        if (description == null) {
            // Without an explicit description, the low 32 bits of uid show as uid and the high 32
            // bits as pic: (3L << 32) | 25 gives "VideoPlayer[uid:25-pic:3]".
            return String.format("VideoPlayer[uid:%d-pic:%d]", (int) uid, (int) (uid >> 32));
        }
        return description;
    }

    public long getUid() {
        return uid;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAutoRender() {
        return autoRender;
    }

    public void setPlayback(boolean enabled, float playbackRate) {
        this.enabled = enabled;
        this.playbackRate = playbackRate;
    }

    @DontProguard
    public Surface jnicb_getSurface() {
        return surface;
    }

    private int frameCount = 0;
    private int lastSeq = -1;

    static class CachedFrame {

        byte[] data;
        int flags;
        int sequence;

        CachedFrame(byte[] data, int len, int flags, int seq) {
            // Copies only the first len bytes, so the cache keeps its own data even if the caller
            // reuses the buffer.
            this.data = Arrays.copyOf(data, len);
            this.flags = flags;
            this.sequence = seq;
        }
    }

    // 最近一帧带 flags 的数据，用于丢帧后重新解码
    CachedFrame lastFrame;

    /**
     * An unflagged frame whose seq is not lastSeq + 1 is skipped, and the cached frame is decoded
     * in its place with lastSeq moved back to that frame's sequence. Example: lastSeq 10, cached
     * frame 5, seq 12 → frame 5 is decoded and lastSeq becomes 5, so later unflagged frames repeat
     * this until a flagged one arrives. After a reset lastSeq is -1, so the first unflagged frame
     * counts as a gap too.
     */
    private void decodeFrame(int seq, byte[] bytes, int len, int flags) {
        // 如果前后两帧不连续了，那么通过解码上一帧的数据，修复画面
        if (seq != lastSeq + 1 && flags == 0) {
            if (lastFrame != null) {
                // 解码缓存的帧数据，避免画面错乱
                this.decoder.decode(lastFrame.data, lastFrame.data.length, MediaCodec.BUFFER_FLAG_SYNC_FRAME);
                lastSeq = lastFrame.sequence;
            }
        } else {
            // 帧连续或当前帧带 flags 时直接解码
            this.decoder.decode(bytes, len, flags);
            lastSeq = seq;
        }
    }

    @DontProguard
    public void jnicb_onDecodeData(byte[] bytes, int len, int flags) {
        int seq = ++frameCount;

        if (lastFrame == null && flags != 0) {
            lastFrame = new CachedFrame(bytes, len, flags, seq);
        }

        synchronized (lock) {
            if (decoder != null) {
                // 解码器已失效时丢弃
                if (decoder.isOpen()) {
                    decodeFrame(frameCount, bytes, len, flags);
                } else {
                    decoder = null;
                    lastSeq = -1;
                }
            }
            // 没有可用解码器且 surface 就绪时重新创建
            if (decoder == null && isSurfaceReady()) {
                // Reached only when the TextureView is available. Otherwise the frame is dropped,
                // and a decoder that fails to open is retried on the next frame.
                MediaCodecDecoder hwDecoder = new MediaCodecDecoder(surface);
                if (hwDecoder.isOpen()) {
                    decoder = hwDecoder;
                    decodeFrame(frameCount, bytes, len, flags);
                }
            }
        }
        if (flags != 0) {
            // 带 flags 的帧缓存为 lastFrame，丢帧时用它修复画面
            lastFrame = new CachedFrame(bytes, len, flags, frameCount);
        }
    }

    @DontProguard
    public void jnicb_onDataInit(int width, int height) {

    }

    /**
     * The decoder is released at once on the caller's thread, while the listener runs later on the
     * main looper.
     */
    @DontProguard
    public void jnicb_onSizeChanged(final int width, final int height) {
        RecorderLog.logWarn(TAG, "onSizeChanged: w: " + width + ", h: " + height + ", uid: " + (int) uid);
        this.width = width;
        this.height = height;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSizeChanged(VideoPlayer.this, width, height);
                }
            }
        });
        // 分辨率变化后释放解码器，下一帧重新创建
        releaseDecoder();
    }

    private boolean isSurfaceReady() {
        return this.textureView != null && this.textureView.isAvailable();
    }

    private void releaseDecoder() {
        if (this.decoder == null) return;
        synchronized (this.lock) {
            if (this.decoder != null) {
                RecorderLog.logDebug(TAG, "stopHardDecode called");
                this.decoder.close();
                this.decoder = null;

                this.lastSeq = -1;
            }
        }
    }

    public void setAutoRender(boolean autoRender) {
        this.autoRender = autoRender;
    }

    public void setListener(SizeListener listener) {
        this.listener = listener;
    }

    public void setSurface(Surface surface) {
        if (this.surface != surface) {
            releaseDecoder();
        }
        this.surface = surface;
    }

    public void setTextureView(TextureView textureView) {
        if (this.textureView != textureView) {
            releaseDecoder();
        }
        this.textureView = textureView;
    }

    public interface SizeListener {

        void onSizeChanged(VideoPlayer player, int width, int height);
    }
}
