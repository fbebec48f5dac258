// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members the app calls; no decoding.
package com.google.android.exoplayer2;

/** Playback speed. */
public final class PlaybackParameters {
    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }
}
