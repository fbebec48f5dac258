/*
 * A single listener type: it extends the error, stats, control, state, frame and data listener
 * interfaces and adds callbacks for packets, encoded and raw buffers, audio and video chunks,
 * lifecycle and status changes, and frame size and rotation details.
 */
package com.drariza.rtc.pellemex;

import com.jalnelia.rtc.event.ControlEventListener;
import com.jalnelia.rtc.event.DataEventListener;
import com.jalnelia.rtc.event.ErrorEventListener;
import com.jalnelia.rtc.event.FrameEventListener;
import com.jalnelia.rtc.event.StateEventListener;
import com.jalnelia.rtc.event.StatsEventListener;

public interface RecorderCallback extends ErrorEventListener, StatsEventListener, ControlEventListener,
    StateEventListener, FrameEventListener, DataEventListener {

    /**
     * None of the methods declared here has a default body, so every implementation must define
     * all of them as well as the inherited ones.
     */
    void onPacket(int type, int ret, int format, byte[] data, int flags, String secondary);

    void onEncodedData(int type, int size, int flags, byte[] buf);

    void onRawData(int dataType, int dataSize, int offset, byte[] buffer);

    void onMessage(String s);

    void onStarted();

    void onFinished();

    void onError(String s);

    void onStatus(int state);

    void onStopped();

    void onFrameInfo(int cameraId, int cameraRotation, int frameWidth, int frameHeight, int frameRate);

    void onAudioChunk(int offset, byte[] buffer);

    void onVideoChunk(int offset, byte[] buffer);

    void onAudioFrame(int size, int offset, byte[] data);

    void onProgress(int current, int total, int percent);

    void onFrameData(int size, int offset, int type, byte[] data, int mirror);

    void onSizeChanged2(int width, int height);

    void onPaused();

    void onRotation(int previewRotation, int outWidth, int outHeight);
}
