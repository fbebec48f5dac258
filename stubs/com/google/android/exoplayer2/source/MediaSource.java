// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members the app calls; no decoding.
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** A source of media, named by its uri. */
public interface MediaSource {
    /**
     * ExoPlayer's MediaSource has no such method; the stub player reads the uri through it.
     */
    Uri getUri();
}
