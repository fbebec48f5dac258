// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members the app calls; no decoding.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

/** Utilities. */
public final class Util {
    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        // ExoPlayer also puts "/" and the app's version name after the name.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/stand-in";
    }
}
