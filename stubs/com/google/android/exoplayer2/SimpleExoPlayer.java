// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members the app calls; no decoding.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A player that decodes nothing. It keeps an honest timeline of its own: prepare() takes it from
 * IDLE to BUFFERING and then READY, the position runs with the clock (times the speed) while it is
 * playing, seeks move it, and stop/release take it back to IDLE. The media's duration is read from
 * its container's header, an MP4's movie header (mvhd), off the looper after prepare(); until then,
 * or for other media, getDuration() answers C.TIME_UNSET. The player never reaches ENDED by itself.
 * Listeners are told about each state change, and the duration once known, on the player's looper.
 */
public class SimpleExoPlayer implements Player {
    private final Handler handler;
    private final List<EventListener> listeners = new ArrayList<>();
    /**
     * Only added and removed, never called, since nothing is decoded; ExoPlayer reports the video
     * size and the first rendered frame to these listeners.
     */
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    /**
     * Repeat mode and shuffle are only stored and read back; in ExoPlayer they decide what plays
     * after the item ends.
     */
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean shuffleModeEnabled;
    private float speed = 1f;
    private long basePositionMs;
    private long baseRealtimeMs;
    private long durationMs = C.TIME_UNSET;
    private boolean released;

    SimpleExoPlayer(Context context) {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        basePositionMs = 0;
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        handler.post(() -> {
            if (!released && this.mediaSource == mediaSource && playbackState == STATE_BUFFERING) {
                setState(STATE_READY);
            }
        });
        Thread reader = new Thread(() -> {
            long duration = readDurationMs(mediaSource.getUri());
            handler.post(() -> {
                if (!released && this.mediaSource == mediaSource && duration != C.TIME_UNSET) {
                    durationMs = duration;
                    for (EventListener listener : new ArrayList<>(listeners)) {
                        listener.onTimelineChanged(1);
                    }
                }
            });
        }, "exo-duration");
        reader.setDaemon(true);
        reader.start();
    }

    /** The duration an MP4's movie header (moov/mvhd) gives, in ms; C.TIME_UNSET when the media has none. */
    private static long readDurationMs(android.net.Uri uri) {
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.BufferedInputStream(
                "file".equals(uri.getScheme()) ? new java.io.FileInputStream(uri.getPath()) : new java.net.URL(uri.toString()).openStream()))) {
            while (true) {
                long size = in.readInt() & 0xFFFFFFFFL;
                String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
                if (type.equals("moov")) {
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return timescale == 0 ? C.TIME_UNSET : duration * 1000 / timescale;
                }
                if (size < 8) {
                    return C.TIME_UNSET;
                }
                in.skipBytes((int) (size - 8));
            }
        } catch (Exception e) {
            // An unreadable uri only leaves the duration unknown, and onPlayerError is never
            // called; in ExoPlayer a source that fails to load reports an error and the player
            // goes to IDLE.
            return C.TIME_UNSET;
        }
    }

    /** Prepares the last media source again after an error. */
    public void retry() {
        if (mediaSource != null && playbackState == STATE_IDLE) {
            long position = getCurrentPosition();
            prepare(mediaSource);
            basePositionMs = position;
        }
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        long position = getCurrentPosition();
        speed = parameters == null ? 1f : parameters.speed;
        rebase(position);
    }

    public PlaybackParameters getPlaybackParameters() {
        return new PlaybackParameters(speed);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    @Override
    public void addListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        long position = getCurrentPosition();
        this.playWhenReady = playWhenReady;
        rebase(position);
        notifyState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
        this.shuffleModeEnabled = shuffleModeEnabled;
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(0, positionMs);
    }

    /**
     * The window index is ignored and the position is not capped at the duration; ExoPlayer throws
     * IllegalSeekPositionException for an index outside a non-empty timeline.
     */
    @Override
    public void seekTo(int windowIndex, long positionMs) {
        rebase(Math.max(0, positionMs));
        if (playbackState == STATE_ENDED) {
            setState(STATE_READY);
        }
        handler.post(() -> {
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onSeekProcessed();
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        if (!isPlaying()) {
            return basePositionMs;
        }
        return basePositionMs + (long) ((SystemClock.elapsedRealtime() - baseRealtimeMs) * speed);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public void stop(boolean reset) {
        long position = getCurrentPosition();
        if (reset) {
            mediaSource = null;
            position = 0;
        }
        setState(STATE_IDLE);
        rebase(position);
    }

    @Override
    public void release() {
        stop(false);
        released = true;
        listeners.clear();
        videoListeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    private void rebase(long positionMs) {
        basePositionMs = positionMs;
        baseRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        long position = getCurrentPosition();
        playbackState = state;
        rebase(position);
        notifyState();
    }

    private void notifyState() {
        final boolean ready = playWhenReady;
        final int state = playbackState;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(ready, state);
        }
    }
}
