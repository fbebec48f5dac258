/*
 * Shared front half of the video encoders: encodeFrame rotates each raw frame when a degree is
 * set, applies a per-second frame budget, copies each accepted frame into a pooled ByteBuffer and
 * offers it to frameQueue. A subclass start() sets up the scaler and codec and launches an encode
 * thread. That thread drains frameQueue, scales into convertBuffer, encodes, hands output to the
 * listener and returns each Frame through recycleFrame. The caller thread and the encode thread
 * both touch frameQueue and framePool, so the pool is guarded by its own lock. stop() clears
 * running and joins the thread before it releases the codec and scaler.
 */
package com.jalnelia.rtc.codec;

import com.pelbetia.ffmpeg.Rotator;
import com.pelbetia.ffmpeg.SwScale;
import com.velnovio.utils.ThreadUtils;
import com.drariza.rtc.pellemex.RecorderLog;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 图像编码流程
 * <p>
 * 1. 接收原始图片 2. 旋转图像至正确角度 3. 转换为编码器要求的图片格式 4. 编码
 * </p>
 * 
 */
public abstract class AbstractEncoder {

    protected int colorFormat;
    protected byte[] convertBuffer;
    protected Thread encodeThread;
    protected SwScale scaler;

    private List<Frame> framePool = new LinkedList<>();
    static class Frame {
        long timestampMs;
        ByteBuffer data;
    }
    /**
     * Holds at most 25 frames; offer in encodeFrame returns at once and drops the frame when the
     * queue is full, so a slow encoder cannot block the caller.
     */
    protected BlockingQueue<Frame> frameQueue = new LinkedBlockingQueue<>(25);
    /**
     * Read by the subclass encode loops on every pass; clearing it is what ends those threads.
     */
    protected AtomicBoolean running = new AtomicBoolean();

    protected int srcFormat;
    protected int srcWidth;
    protected int srcHeight;
    protected int degree;
    protected int inputWidth;
    protected int inputHeight;
    protected byte[] rotateBuffer;

    protected int dstWidth;
    protected int dstHeight;
    
    protected int frameRate;
    protected int bitrate;
    protected int codecType;

    protected ZoneVideoEncoder.OnEncodedListener listener;
    protected int frameIntervalMs;

    public abstract void start() throws Exception;

    /**
     * 图像编码器构造
     * @param format 源图像格式
     * @param srcWidth 源图像宽
     * @param srcHeight 源图像高
     * @param degree 图像顺时针旋转角度(只支持前后摄像头方向，不支持不规则旋转), [0, 360), 若角度为90,180,270，则移动且只能横竖屏录制
     * @param targetWidth 目标图像宽
     * @param targetHeight 目标图像高
     * @param frameRate 目标帧率
     * @param bitrate 目标码率
     * @param encodeListener 回调
     */
    public AbstractEncoder(int format, int srcWidth, int srcHeight, int degree, int targetWidth, int targetHeight,
                           int frameRate, int bitrate, int codecType, int keyFrameInterval,
                           ZoneVideoEncoder.OnEncodedListener encodeListener)  {

        this.srcFormat = format;
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.degree = degree;

        // 输入数据宽高的方向与摄像头方向一致，若不一致，宽和高要颠倒过来
        int ratio = degree / 90;
        // degree 90 gives ratio 1 and 270 gives 3, both odd, so width and height swap (640x480
        // becomes 480x640); 0 and 180 keep them as they are.
        if (ratio % 2 == 0) {
            this.inputWidth = srcWidth;
            this.inputHeight = srcHeight;
        } else {
            this.inputWidth = srcHeight;
            this.inputHeight = srcWidth;
        }

        if (degree != 0) {
            // Sized at 1.5 bytes per pixel, so 640x480 needs 460800 bytes; it is reused for every
            // frame, which is why each rotated frame is copied into a Frame before the next call.
            this.rotateBuffer = new byte[srcHeight * srcWidth * 3 / 2];
        }

        this.dstWidth = targetWidth;
        this.dstHeight = targetHeight;

        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.codecType = codecType;
        this.keyFrameInterval = keyFrameInterval;

        this.listener = encodeListener;
        // Integer division: 15 fps gives 66 ms, and a frameRate of 0 throws ArithmeticException
        // here.
        this.frameIntervalMs = 1000 / frameRate;
    }

    public void stop() {
        ThreadUtils.submit2(new Runnable() {
            @Override
            public void run() {
                // running goes false first so the encode loop exits. The join loop then repeats
                // until the thread is dead, even across interrupts. Only after that are the codec,
                // queue, pool and scaler torn down, so none is freed while the loop still uses it.
                running.set(false);
                if (null != encodeThread) {
                    while (encodeThread.isAlive()) {
                        try {
                            RecorderLog.logWarn("encodeThread", "join");

                            encodeThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                RecorderLog.logWarn("encodeThread", "end");
                release();
                frameQueue.clear();
                framePool.clear();
                if (scaler != null) {
                    scaler.release();
                    scaler = null;
                }
            }
        });

    }

    // 是否需要丢帧
    long windowStartMs = 0;
    long lastFrameTimeMs = 0;
    int framesInWindow = 0;
    /**
     * Frames accepted into frameQueue in the current window; framesInWindow counts every call,
     * accepted or not.
     */
    int framesThisWindow = 0;

    protected int keyFrameInterval;
    public void encodeFrame(byte[] data) {
        framesInWindow += 1;

        // 1 - 旋转图像
        if (degree != 0) {
            // rotate
            byte[] inputBuffer = rotateBuffer;
            // Rotator writes into rotateBuffer, which then replaces data for the rest of the
            // method.
            Rotator.rotate(data, inputBuffer, srcWidth, srcHeight, degree);
            data = inputBuffer;
        }


        long nowMs = System.currentTimeMillis();
        // 丢帧保护
        int framesMax = 1 + (int) (nowMs - windowStartMs) * 100 / 1000
                * frameRate / 100;
        // The cast covers only the elapsed time, then each integer step truncates. With 500 ms
        // elapsed at 15 fps: 500*100/1000 = 50, *15 = 750, /100 = 7, plus 1 gives 8, so a ninth
        // frame in that half second is dropped.
        if (framesThisWindow < framesMax) {
            framesThisWindow += 1;

            lastFrameTimeMs = nowMs;
            // The copy is needed because data may be rotateBuffer, which the next call overwrites;
            // flip leaves position 0 and limit data.length for the encode thread.
            Frame frame = obtainFrame(data.length);
            frame.timestampMs = nowMs;
            frame.data.put(data);
            frame.data.flip();
            frameQueue.offer(frame);
        }

        // The first call only records the window start. After that, the window and both counters
        // reset once more than 1000 ms have passed since it began.
        if (windowStartMs == 0) {
            // 初始化
            windowStartMs = System.currentTimeMillis();
        } else if (windowStartMs + 1000 < nowMs) {
            windowStartMs = nowMs;
            framesInWindow = 0;
            framesThisWindow = 0;
        }

    }

    /**
     * First fit: takes the first pooled Frame whose capacity is at least size and removes it under
     * the pool lock. If none fits, it allocates a new one of exactly size. clear() resets position
     * and limit so put starts at 0.
     */
    protected Frame obtainFrame(int size) {
        Frame frame = null;
        synchronized (framePool) {
            if (framePool.size() > 0) {
                for (int i = 0; i < framePool.size(); ++i) {
                    frame = framePool.get(i);
                    if (frame.data.capacity() >= size) {
                        framePool.remove(i);
                        break;
                    } else {
                        frame = null;
                    }
                }
            }
        }

        if (frame == null) {
            frame = new Frame();
            frame.data = ByteBuffer.allocate(size);
        }
        frame.data.clear();
        return frame;
    }

    /**
     * Called from the encode thread once the frame's bytes are consumed; the pool is capped at 30
     * and frames beyond that are left to garbage collection.
     */
    protected void recycleFrame(Frame frame) {
        synchronized (framePool) {
            if (framePool.size() < 30) {
                frame.data.clear();
                framePool.add(frame);
            }
        }
    }

    // 申请编码器要求类型的关键帧
    protected abstract void requestKeyFrame();

    // 释放编码器
    protected abstract void release();

    // 动态设置编码器码率
    protected abstract int setBitrate(int bitrate);
}
