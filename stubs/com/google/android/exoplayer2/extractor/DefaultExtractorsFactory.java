// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members the app calls; no decoding.
package com.google.android.exoplayer2.extractor;

/** Extractors factory (no extractors in the stand-in). */
public final class DefaultExtractorsFactory {
    public DefaultExtractorsFactory() {
    }
}
