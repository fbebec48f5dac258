/*
 * Relays recorder and SDK callbacks to one replaceable RecorderCallback, and can hold back some of
 * them while paused. Each override in the first group reads the current listener and forwards its
 * arguments unchanged, so those calls reach the listener at once whether or not the forwarder is
 * paused. The overrides after resume() wrap their call in a lambda and hand it to deliver. deliver
 * either runs the lambda against the current listener or appends it to the held queue after
 * pause() has been called. resume() clears the flag and replays that queue in arrival order, and
 * setListener may be called at any time.
 */
package com.drariza.rtc.pellemex;

/**
 * Implements the whole RecorderCallback interface itself, so it can stand in for the real
 * receiver, which is swapped or cleared through setListener.
 */
public class EventForwarder implements RecorderCallback {
    /**
     * Current receiver, null until setListener runs. A direct event that arrives while it is null
     * is dropped, but a held event is dropped only if the field is still null when resume()
     * replays it.
     */
    private RecorderCallback listener;

    @Override
    public void onDataBlock(int sect, int type, byte[] blob) {
        // Reads the field once into a local so the null check and the call below use the same
        // object even if setListener swaps it in between; every forwarding method repeats this
        // pattern.
        RecorderCallback listener = this.listener;
        // With no listener the event is dropped, not buffered, even while pause() is in effect.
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

    /**
     * This group bypasses the queue, so during a pause an event from it can reach the listener
     * before deferred events that arrived earlier.
     */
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

    /**
     * data, pos and size are forwarded exactly as given; interpreting the offset is left to the
     * listener.
     */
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

    /**
     * All six arguments, including the head array and the separate size, are passed straight
     * through without copying.
     */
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

    /**
     * Overload of onError(int): this String variant goes straight to the listener, while the int
     * variant further down is queued during a pause.
     */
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
     * SDK events (called on the main thread) are held while paused and delivered in order on
     * resume(); recorder callbacks above are not held.
     */
    private boolean paused;
    /**
     * FIFO of events postponed by deliver while paused: add appends at the tail and resume() polls
     * from the head, so replay order matches arrival order. The deque has no size limit and grows
     * by one entry for each event that arrives while paused.
     */
    private final java.util.ArrayDeque<java.util.function.Consumer<RecorderCallback>> held = new java.util.ArrayDeque<>();

    /**
     * Single entry point for the pausable events: each caller wraps its listener call in a
     * Consumer, so the same object can either run now or wait in the queue until resume().
     */
    private void deliver(java.util.function.Consumer<RecorderCallback> event) {
        if (paused) {
            // Queued whether or not a listener is set; whether the event reaches anyone is decided
            // at replay time.
            held.add(event);
            return;
        }
        // The listener is read when the event runs, not when it was queued, so held events go to
        // whichever listener is set when resume() is called.
        RecorderCallback listener = this.listener;
        if (listener != null) {
            event.accept(listener);
        }
    }

    /**
     * Affects only the deliver path, and calls are not counted, so one resume() undoes any number
     * of pause() calls.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Neither paused nor held is synchronized, so pause(), resume() and the deferred overrides
     * need to run on one thread.
     */
    public void resume() {
        paused = false;
        // Rechecking paused on each pass lets a listener call pause() from inside a replayed
        // event: the loop then stops, and the remaining entries stay queued in order for the next
        // resume().
        while (!paused && !held.isEmpty()) {
            // paused is already false here, so deliver runs the event instead of queueing it
            // again. An event raised by a listener during replay also goes out at once, ahead of
            // entries still in the queue.
            deliver(held.poll());
        }
    }

    /**
     * Every override from here on defers through deliver, so these events follow pause() and
     * resume(), unlike the direct forwards above.
     */
    @Override
    public void onError(int type) {
        deliver(l -> l.onError(type));
    }

    @Override
    public void onVchError(int err) {
        deliver(l -> l.onVchError(err));
    }

    /**
     * The lambda captures the data array reference and nothing is copied, so a held event sees the
     * array contents as they are at replay time.
     */
    @Override
    public void onKickout(int reason, byte[] data) {
        deliver(l -> l.onKickout(reason, data));
    }

    @Override
    public void onStateInfo(String text) {
        deliver(l -> l.onStateInfo(text));
    }

    @Override
    public void onStatsReport(String text) {
        deliver(l -> l.onStatsReport(text));
    }

    @Override
    public void onVchState(int recvRate, int sendRate) {
        deliver(l -> l.onVchState(recvRate, sendRate));
    }

    @Override
    public void onCtrlMessage(int from, int who, int len, byte[] data) {
        deliver(l -> l.onCtrlMessage(from, who, len, data));
    }

    @Override
    public void onChatMessage(int from, int who, int len, byte[] data, int groupId) {
        deliver(l -> l.onChatMessage(from, who, len, data, groupId));
    }

    @Override
    public void onLock() {
        deliver(l -> l.onLock());
    }

    @Override
    public void onMicQueue(int[] uids) {
        deliver(l -> l.onMicQueue(uids));
    }

    @Override
    public void onOpenLocalMic() {
        deliver(l -> l.onOpenLocalMic());
    }

    @Override
    public void onCloseLocalMic() {
        deliver(l -> l.onCloseLocalMic());
    }

    @Override
    public void onOpenRemoteMic(int uid) {
        deliver(l -> l.onOpenRemoteMic(uid));
    }

    @Override
    public void onCloseRemoteMic(int uid) {
        deliver(l -> l.onCloseRemoteMic(uid));
    }

    @Override
    public void onClassOver() {
        deliver(l -> l.onClassOver());
    }

    /**
     * The five ints are captured by value when the call arrives, so a replayed onConnect reports
     * the values it arrived with.
     */
    @Override
    public void onConnect(int result, int incVer, int flag, int state, int privateMode) {
        deliver(l -> l.onConnect(result, incVer, flag, state, privateMode));
    }

    @Override
    public void onReconnect(int code) {
        deliver(l -> l.onReconnect(code));
    }

    @Override
    public void onDisconnect() {
        deliver(l -> l.onDisconnect());
    }

    @Override
    public void onRoomState(int roomId, int state1, int state2) {
        deliver(l -> l.onRoomState(roomId, state1, state2));
    }

    /**
     * Mixed captures: the ints and the String keep their arrival values, while data is the
     * caller's own array.
     */
    @Override
    public void onAddUser(int uid, int identity, int kind, byte[] data, int groupId, String groupName) {
        deliver(l -> l.onAddUser(uid, identity, kind, data, groupId, groupName));
    }

    @Override
    public void onDelUser(int uid, int priv, int groupId, byte[] data) {
        deliver(l -> l.onDelUser(uid, priv, groupId, data));
    }

    @Override
    public void onUserState(int uid, int flag) {
        deliver(l -> l.onUserState(uid, flag));
    }

    @Override
    public void onReplayRead(int err, long elapseTime) {
        deliver(l -> l.onReplayRead(err, elapseTime));
    }

    @Override
    public void onReplayReading(int percent) {
        deliver(l -> l.onReplayReading(percent));
    }

    @Override
    public void onReplaySeeking(int value) {
        deliver(l -> l.onReplaySeeking(value));
    }

    @Override
    public void onReplaySeekResult(int state) {
        deliver(l -> l.onReplaySeekResult(state));
    }

    @Override
    public void onReplayPlaying(int index) {
        deliver(l -> l.onReplayPlaying(index));
    }

    @Override
    public void onReplayFinished() {
        deliver(l -> l.onReplayFinished());
    }

    @Override
    public void onVchConnect(int result) {
        deliver(l -> l.onVchConnect(result));
    }

    @Override
    public void onVchDisconnect() {
        deliver(l -> l.onVchDisconnect());
    }

    @Override
    public void onVchStartRecord(int result, int purpose) {
        deliver(l -> l.onVchStartRecord(result, purpose));
    }

    @Override
    public void onVchStopRecord(int purpose) {
        deliver(l -> l.onVchStopRecord(purpose));
    }

    @Override
    public void onVchStartPlay(int pic, int uid) {
        deliver(l -> l.onVchStartPlay(pic, uid));
    }

    @Override
    public void onVchStopPlay(int pic, int uid) {
        deliver(l -> l.onVchStopPlay(pic, uid));
    }

    @Override
    public void onKvOp(int op, int key, byte[] value) {
        deliver(l -> l.onKvOp(op, key, value));
    }

    @Override
    public void onKvSync(int flags, int part, byte[] data) {
        deliver(l -> l.onKvSync(flags, part, data));
    }

    @Override
    public void onGraphData(int dataType, byte[] payload) {
        deliver(l -> l.onGraphData(dataType, payload));
    }

    @Override
    public void onGraphSyncData(int flags, int part, byte[] data) {
        deliver(l -> l.onGraphSyncData(flags, part, data));
    }

    @Override
    public void onBlobData(int sendId, int recvId, int id, byte[] data) {
        deliver(l -> l.onBlobData(sendId, recvId, id, data));
    }

    @Override
    public void onBlobProgress(int dest, int id, int progress, int estimate, int eta) {
        deliver(l -> l.onBlobProgress(dest, id, progress, estimate, eta));
    }

    @Override
    public void onAtomicId(int result, int start, int count) {
        deliver(l -> l.onAtomicId(result, start, count));
    }

    /**
     * Takes effect for the next direct forward and for any held event replayed afterwards. Passing
     * null mutes both paths but leaves held intact, so queued events are dropped only if resume()
     * runs while the listener is still null.
     */
    public void setListener(RecorderCallback callback) {
        this.listener = callback;
    }
}
