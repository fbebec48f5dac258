package com.drariza.rtc.pellemex;

/**
 * Passes each callback on to the current listener, or drops it if none is set.
 */
public class EventForwarder implements RecorderCallback {
    private RecorderCallback listener;

    @Override
    public void onDataBlock(int sect, int type, byte[] blob) {
        // Reads the field once into a local so a setListener(null) from another thread cannot
        // cause a null call between the check and the call. Every method below uses the same
        // pattern.
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onDataBlock(sect, type, blob);
        }
    }

    @Override
    public void onTracks(int[] trackTypes) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onTracks(trackTypes);
        }
    }

    @Override
    public void onVideoChunk(int track, byte[] chunk) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onVideoChunk(track, chunk);
        }
    }

    @Override
    public void onStarted() {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onStarted();
        }
    }

    @Override
    public void onAudioChunk(int track, byte[] chunk) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onAudioChunk(track, chunk);
        }
    }

    @Override
    public void onFrameData(int track, int ftype, int size, byte[] data, int pos) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onFrameData(track, ftype, size, data, pos);
        }
    }

    @Override
    public void onFrameBytes(int track, int ftype, int size, byte[] frame) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onFrameBytes(track, ftype, size, frame);
        }
    }

    @Override
    public void onControlCode(int code) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onControlCode(code);
        }
    }

    @Override
    public void onStateCode(int code) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onStateCode(code);
        }
    }

    @Override
    public void onSizeChanged2(int width, int height) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onSizeChanged2(width, height);
        }
    }

    @Override
    public void onStopped() {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onStopped();
        }
    }

    @Override
    public void onProgress(int track, int index, int total) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onProgress(track, index, total);
        }
    }

    @Override
    public void onStateChange(int state) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onStateChange(state);
        }
    }

    @Override
    public void onControlValues(int key, int value) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onControlValues(key, value);
        }
    }

    @Override
    public void onPaused() {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onPaused();
        }
    }

    @Override
    public void onControlAck(int code) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onControlAck(code);
        }
    }

    @Override
    public void onControlState(int type, int state) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onControlState(type, state);
        }
    }

    @Override
    public void onControlReset(int flags, int value) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onControlReset(flags, value);
        }
    }

    @Override
    public void onMessage(String message) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    @Override
    public void onStatus(int code) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onStatus(code);
        }
    }

    @Override
    public void onStatsUpdate() {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onStatsUpdate();
        }
    }

    @Override
    public void onStatsValue(int value) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onStatsValue(value);
        }
    }

    @Override
    public void onPacket(int level, int from, int flags, byte[] head, int size, String body) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onPacket(level, from, flags, head, size, body);
        }
    }

    @Override
    public void onControlEnd() {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onControlEnd();
        }
    }

    @Override
    public void onFrameInfo(int track, int angle, int fmt, int w, int h) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onFrameInfo(track, angle, fmt, w, h);
        }
    }

    @Override
    public void onRotation(int track, int direction, int angle) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onRotation(track, direction, angle);
        }
    }

    @Override
    public void onEncodedData(int track, int fmt, int size, byte[] data) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onEncodedData(track, fmt, size, data);
        }
    }

    @Override
    public void onErrorCode(int code) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onErrorCode(code);
        }
    }

    @Override
    public void onErrorCleared() {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onErrorCleared();
        }
    }

    @Override
    public void onRawData(int track, int freq, int chan, byte[] data) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onRawData(track, freq, chan, data);
        }
    }

    @Override
    public void onError(String reason) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onError(reason);
        }
    }

    @Override
    public void onStateReady() {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onStateReady();
        }
    }

    @Override
    public void onErrorLevel(int level) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onErrorLevel(level);
        }
    }

    @Override
    public void onFinished() {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onFinished();
        }
    }

    @Override
    public void onErrorAt(int code, long stamp) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onErrorAt(code, stamp);
        }
    }

    @Override
    public void onDataChunk(int codec, int size, byte[] chunk) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onDataChunk(codec, size, chunk);
        }
    }

    @Override
    public void onErrorDetail(int code) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onErrorDetail(code);
        }
    }

    @Override
    public void onControlSet(int code) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onControlSet(code);
        }
    }

    @Override
    public void onErrorWarning(int warn) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onErrorWarning(warn);
        }
    }

    @Override
    public void onControlRange(int min, int max) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onControlRange(min, max);
        }
    }

    @Override
    public void onAudioFrame(int ftype, int size, byte[] data) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onAudioFrame(ftype, size, data);
        }
    }

    @Override
    public void onStateIdle() {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onStateIdle();
        }
    }

    @Override
    public void onStatsDetail(int start, int end, int count, int failureCount, int bytesTransferred) {
        RecorderCallback listener = this.listener;
        if (listener != null) {
            listener.onStatsDetail(start, end, count, failureCount, bytesTransferred);
        }
    }

    /**
     * Replacing or clearing the listener takes effect at the next callback; nothing is buffered
     * for a listener that is not set.
     */
    public void setListener(RecorderCallback callback) {
        this.listener = callback;
    }
}
