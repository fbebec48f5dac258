// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): only the members the app calls; no decoding.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;

/**
 * A frame that shows a player. The controller is the layout's own children: a child with the id
 * name exo_play starts playback and one named exo_pause pauses it, through the control dispatcher,
 * and each is shown only when it applies; a time bar named exo_progress shows the position and a
 * drag along it seeks there through the control dispatcher. No video is drawn.
 */
public class PlayerView extends FrameLayout {
    private Player player;
    private ControlDispatcher controlDispatcher = new DefaultControlDispatcher();
    private PlayerControlView.VisibilityListener visibilityListener;
    private boolean controllerVisible;
    private final Player.EventListener stateListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateButtons();
            updateProgress();
        }

        @Override
        public void onSeekProcessed() {
            updateProgress();
        }

        @Override
        public void onTimelineChanged(int reason) {
            updateProgress();
        }
    };
    /** While playing, the time bar's position is brought up to date each second, as the library's controller does. */
    private final Runnable progressUpdate = this::updateProgress;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The PlayerView XML attributes, such as use_controller and resize_mode, are not read here,
     * unlike ExoPlayer, which styles the view from them.
     */
    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View play = controllerView("exo_play");
        if (play != null) {
            play.setOnClickListener(v -> {
                if (player != null) {
                    controlDispatcher.dispatchSetPlayWhenReady(player, true);
                }
            });
        }
        View pause = controllerView("exo_pause");
        if (pause != null) {
            pause.setOnClickListener(v -> {
                if (player != null) {
                    controlDispatcher.dispatchSetPlayWhenReady(player, false);
                }
            });
        }
        View progress = controllerView("exo_progress");
        if (progress instanceof DefaultTimeBar) {
            ((DefaultTimeBar) progress).addListener(new DefaultTimeBar.OnScrubListener() {
                @Override
                public void onScrubStart(DefaultTimeBar timeBar, long position) {
                }

                @Override
                public void onScrubMove(DefaultTimeBar timeBar, long position) {
                }

                @Override
                public void onScrubStop(DefaultTimeBar timeBar, long position, boolean canceled) {
                    if (!canceled && player != null) {
                        // one media item: its window is the first
                        controlDispatcher.dispatchSeekTo(player, 0, position);
                    }
                    updateProgress();
                }
            });
        }
        updateButtons();
    }

    /**
     * Unlike ExoPlayer, which requires this call on the main thread and a player on the main
     * looper, neither is checked here.
     */
    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(stateListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(stateListener);
        }
        updateButtons();
        updateProgress();
    }

    public Player getPlayer() {
        return player;
    }

    public void setControlDispatcher(ControlDispatcher controlDispatcher) {
        this.controlDispatcher = controlDispatcher == null ? new DefaultControlDispatcher() : controlDispatcher;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void showController() {
        setControllerVisible(true);
    }

    public void hideController() {
        setControllerVisible(false);
    }

    public boolean isControllerVisible() {
        return controllerVisible;
    }

    /**
     * Unlike ExoPlayer, no view is shown or hidden here. The listener is called even when the
     * visibility does not change, and the controller never hides after a timeout or toggles on
     * touch.
     */
    private void setControllerVisible(boolean visible) {
        controllerVisible = visible;
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChange(visible ? View.VISIBLE : View.GONE);
        }
    }

    private View controllerView(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    private void updateProgress() {
        removeCallbacks(progressUpdate);
        View progress = controllerView("exo_progress");
        if (!(progress instanceof DefaultTimeBar)) {
            return;
        }
        DefaultTimeBar timeBar = (DefaultTimeBar) progress;
        long duration = player == null ? 0 : player.getDuration();
        timeBar.setDuration(duration == C.TIME_UNSET ? 0 : duration);
        timeBar.setPosition(player == null ? 0 : player.getCurrentPosition());
        if (player != null && player.isPlaying()) {
            postDelayed(progressUpdate, 1000);
        }
    }

    private void updateButtons() {
        boolean playing = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_ENDED && player.getPlaybackState() != Player.STATE_IDLE;
        View play = controllerView("exo_play");
        View pause = controllerView("exo_pause");
        if (play != null) {
            play.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pause != null) {
            pause.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }
}
