// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members the app calls; no decoding.
package com.google.android.exoplayer2.ui;

/** The controller of a PlayerView; only its visibility listener is used. */
public final class PlayerControlView {
    /**
     * Private here, unlike ExoPlayer's public view constructors, so none can be built.
     */
    private PlayerControlView() {
    }

    /** Told when the controller is shown or hidden. */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
