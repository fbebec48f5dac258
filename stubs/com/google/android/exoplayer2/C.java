// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members the app calls; no decoding.
package com.google.android.exoplayer2;

/** Constants of the player stand-in. */
public final class C {
    /** A duration or position that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
