// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members the app calls; no decoding.
package com.google.android.exoplayer2;

/** An error met while playing. */
public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
