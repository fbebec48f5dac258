/*
 * Gathers error callbacks in one place, each with a body that does nothing unless it is
 * overridden.
 */
package com.jalnelia.rtc.event;

/**
 * Errors the RTC SDK and its recorder report. Every method has an empty default, so a listener
 * overrides only what it handles.
 */
public interface ErrorEventListener {
    /**
     * SDK error code (jnicb_on_error).
     */
    default void onError(int type) {
    }

    /**
     * Video channel error.
     */
    default void onVchError(int err) {
    }

    /**
     * This user was removed from the room; data is the server's reason text.
     */
    default void onKickout(int reason, byte[] data) {
    }

    /**
     * These extra error callbacks pass only numeric codes, which the listener interprets.
     */
    default void onErrorCode(int code) {
    }

    default void onErrorCleared() {
    }

    default void onErrorLevel(int level) {
    }

    /**
     * stamp travels with its code, so listeners can order the reports.
     */
    default void onErrorAt(int code, long stamp) {
    }

    default void onErrorDetail(int code) {
    }

    default void onErrorWarning(int warn) {
    }
}
