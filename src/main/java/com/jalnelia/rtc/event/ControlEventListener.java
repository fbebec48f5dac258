/*
 * Collects the room-control callbacks in one interface, so a listener implements just the few it
 * needs and the rest stay no-ops. All arguments arrive as plain ints and byte arrays.
 */
package com.jalnelia.rtc.event;

/**
 * Room control the RTC SDK reports: control and chat messages, microphones, locks and the end of
 * the class. Every method has an empty default.
 */
public interface ControlEventListener {
    /**
     * A control message (JSON envelope in data) from uid `from`.
     */
    default void onCtrlMessage(int from, int who, int len, byte[] data) {
    }

    /**
     * A chat message from uid `from` in group groupId.
     */
    default void onChatMessage(int from, int who, int len, byte[] data, int groupId) {
    }

    /**
     * Because the methods are defaults, adding a callback here does not break existing
     * implementers.
     */
    default void onLock() {
    }

    default void onMicQueue(int[] uids) {
    }

    default void onOpenLocalMic() {
    }

    default void onCloseLocalMic() {
    }

    default void onOpenRemoteMic(int uid) {
    }

    default void onCloseRemoteMic(int uid) {
    }

    /**
     * Has no arguments: the event itself is the whole signal.
     */
    default void onClassOver() {
    }

    default void onControlCode(int code) {
    }

    default void onControlValues(int key, int value) {
    }

    default void onControlAck(int code) {
    }

    default void onControlState(int type, int state) {
    }

    default void onControlReset(int flags, int value) {
    }

    default void onControlEnd() {
    }

    default void onControlSet(int code) {
    }

    default void onControlRange(int min, int max) {
    }
}
