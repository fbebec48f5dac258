/*
 * A callback with no arguments; the implementer decides what a finished playback triggers.
 */
package com.velnovio.proxy;

/**
 * Told when a playback screen opened from the history list finished normally.
 */
public interface PlaybackService {
    void onPlaybackFinished();
}
