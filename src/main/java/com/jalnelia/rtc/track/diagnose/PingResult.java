/*
 * Plain holder filled by one ping run; host and count echo the request, and lost is out of count.
 */
package com.jalnelia.rtc.track.diagnose;

/**
 * Outcome of one ping run (PingTool): packets lost and round-trip times in whole milliseconds;
 * rawOutput is the command output, Base64 encoded, or "no network".
 */
public class PingResult {
    public String host;
    public int count;
    public int lost;
    public int min;
    public int avg;
    public int max;
    public String rawOutput;
}
