// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members the app calls; no decoding.
package com.google.android.exoplayer2;

/** Carries out the controller's commands on a player. */
public interface ControlDispatcher {
    boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady);

    boolean dispatchSeekTo(Player player, int windowIndex, long positionMs);

    boolean dispatchSetRepeatMode(Player player, int repeatMode);

    boolean dispatchSetShuffleModeEnabled(Player player, boolean shuffleModeEnabled);

    boolean dispatchStop(Player player, boolean reset);
}
