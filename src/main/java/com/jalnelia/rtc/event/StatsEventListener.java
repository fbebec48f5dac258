/*
 * Groups the statistics callbacks; text reports come as strings and channel rates as ints.
 */
package com.jalnelia.rtc.event;

/**
 * Statistics the RTC SDK reports. Every method has an empty default.
 */
public interface StatsEventListener {
    /**
     * Native state_info JSON (rates, rtt, loss, pen counters).
     */
    default void onStateInfo(String text) {
    }

    /**
     * The averaged stats report the SDK builds from state_info.
     */
    default void onStatsReport(String text) {
    }

    /**
     * Video channel receive and send rates.
     */
    default void onVchState(int recvRate, int sendRate) {
    }

    default void onStatsUpdate() {
    }

    default void onStatsValue(int value) {
    }

    /**
     * The counts arrive as separate ints, so a listener can compute a failure ratio such as
     * failureCount / count.
     */
    default void onStatsDetail(int start, int end, int count, int failureCount, int bytesTransferred) {
    }
}
