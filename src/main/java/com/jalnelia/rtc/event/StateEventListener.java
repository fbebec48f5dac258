/*
 * Groups connection, room membership and replay callbacks, so a listener overrides only the ones
 * its screen shows.
 */
package com.jalnelia.rtc.event;

/**
 * Connection, room, member and replay state the RTC SDK reports. Every method has an empty
 * default.
 */
public interface StateEventListener {
    default void onConnect(int result, int incVer, int flag, int state, int privateMode) {
    }

    default void onReconnect(int code) {
    }

    default void onDisconnect() {
    }

    default void onRoomState(int roomId, int state1, int state2) {
    }

    /**
     * A member joined: identity bits, client kind, device data, group.
     */
    default void onAddUser(int uid, int identity, int kind, byte[] data, int groupId, String groupName) {
    }

    default void onDelUser(int uid, int priv, int groupId, byte[] data) {
    }

    /**
     * A member's state bits changed (1 mic, 2 camera, 4 speaker, 8 mute, 16/64 authorisation,
     * 32 on stage).
     */
    default void onUserState(int uid, int flag) {
    }

    /**
     * The replay callbacks report reading, seeking and playback progress of a recording.
     */
    default void onReplayRead(int err, long elapseTime) {
    }

    default void onReplayReading(int percent) {
    }

    default void onReplaySeeking(int value) {
    }

    default void onReplaySeekResult(int state) {
    }

    default void onReplayPlaying(int index) {
    }

    default void onReplayFinished() {
    }

    default void onStateCode(int code) {
    }

    default void onStateChange(int state) {
    }

    default void onStateIdle() {
    }

    default void onStateReady() {
    }
}
