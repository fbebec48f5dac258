/*
 * Lets NetworkDiagnoser run pings through any implementation.
 */
package com.jalnelia.rtc.track.diagnose;

/**
 * Pings a host count times; null when the ping could not be run.
 */
public interface PingService {
    PingResult ping(String host, int count);
}
