/*
 * Intercepts play/pause and seek actions from the ExoPlayer controls. For each one it queues a
 * status message on the course session's media helper before letting the default dispatcher apply
 * it. Play toggles use key 2 and seeks use key 1. Positions are sent in whole seconds.
 */
package com.valnevik.view.media

import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.Player
import com.jalnelia.aclass.CourseSession

class MediaControlDispatcher(private val mediaView: MediaView) : DefaultControlDispatcher() {
    private var playWhenReady = false
    override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
        this.playWhenReady = playWhenReady;
        CourseSession.getInstance()?.mediaHelper?.enqueueStatus(
            mediaView,
            play = playWhenReady,
            pos = (mediaView.curPosMs / 1000),
            key = 2)
        // The player is created on demand when a play toggle arrives before one exists.
        if (mediaView.player == null) {
            mediaView.initPlayer()
        }
        // A view that is not inside a BoardLayout skips pausing other media and goes straight to
        // the default handling.
        val decorView = ((mediaView.parent as? BoardLayout) ?: return super.dispatchSetPlayWhenReady(player, playWhenReady))
        if (playWhenReady) {
            // Starting playback pauses the other media on the same board.
            decorView.pauseOthers(mediaView);
        }
        return super.dispatchSetPlayWhenReady(player, playWhenReady)
    }

    override fun dispatchSeekTo(player: Player, windowIndex: Int, positionMs: Long): Boolean {
        CourseSession.getInstance()?.mediaHelper?.enqueueStatus(
            mediaView,
            play = this.mediaView.mediaStatus.playWhenReady,
            pos = positionMs / 1000,
            key = 1)
        return super.dispatchSeekTo(player, windowIndex, positionMs)
    }

    override fun dispatchSetRepeatMode(player: Player, repeatMode: Int): Boolean {
        return super.dispatchSetRepeatMode(player, repeatMode)
    }

    override fun dispatchSetShuffleModeEnabled(
        player: Player,
        shuffleModeEnabled: Boolean
    ): Boolean {
        return super.dispatchSetShuffleModeEnabled(player, shuffleModeEnabled)
    }

    override fun dispatchStop(player: Player, reset: Boolean): Boolean {
        return super.dispatchStop(player, reset)
    }


}
