/*
 * Stores the values of ExoPlayer events in fields that callers read through the getters or
 * overwrite through the setters. Only ready, ended and seek-processed events change them; every
 * other callback keeps its default behaviour.
 */
package com.valnevik.view.media;

import com.google.android.exoplayer2.Player;

public final class PlayerStateListener implements Player.EventListener {
    private boolean playWhenReady;
    private int playbackState;
    private boolean ended;

    private boolean seeking;

    public final boolean getSeeking() {
        return seeking;
    }

    public final int getPlaybackState() {
        return playbackState;
    }

    public final boolean getEnded() {
        return ended;
    }

    public final boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public final void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public final void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public final void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // A ready event stores the play flag, writes the buffering state and clears ended. An
        // ended event only sets the flag. Other states are ignored.
        switch (playbackState) {

            case Player.STATE_READY:
                this.playWhenReady = playWhenReady;
                this.playbackState = Player.STATE_BUFFERING;
                this.ended = false;
                break;
            case Player.STATE_ENDED:
                this.ended = true;
                break;

        }
    }

    @Override
    public void onSeekProcessed() {
        this.playbackState = Player.STATE_IDLE;
    }


}
