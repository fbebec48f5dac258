// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members the app calls; no decoding.
package com.google.android.exoplayer2.upstream;

/** Bandwidth meter (measures nothing in the stand-in). */
public final class DefaultBandwidthMeter {
    public DefaultBandwidthMeter() {
    }
}
