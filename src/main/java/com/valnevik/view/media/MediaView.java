/*
 * An abstract board view that hosts an ExoPlayer and can report its playback state to the
 * session's media helper. The constructor inflates the subclass layout, registers the view with
 * ObserverHub for replay events and observes the session's member data. Detaching leaves the media
 * helper, unregisters from the hub, cancels animation and releases the player. play, pause,
 * pauseAt and seekTo drive playback and track user pauses in pausedByUser, while pauseIfNeeded and
 * resumeIfAllowed use the listener's seeking flag to pause media and later resume it. Subclasses
 * supply the layout and react to board data and board size through the abstract hooks.
 */
package com.valnevik.view.media;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;

import com.common.entity.protomsg.CwPageStateMsg;
import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.velnovio.data_module.enitiy.CourseMember;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.pen.CoordConverter;
import com.jalnelia.aclass.utils.annotation.ReplayEventAnnotation;
import com.jalnelia.aclass.utils.ObserverHub;
import com.drariza.rtc.pellemex.RecorderLog;

import org.webrtc.voiceengine.WebRtcAudioTrack;

/**
 * 媒体同步,对接WEBRTC
 */
public abstract class MediaView extends FrameLayout implements Player.EventListener, Observer<CourseMember> {

    protected final int defaultSize = 100;
    private final String tag = MediaView.class.getSimpleName();

    private final LinearInterpolator interpolator = new LinearInterpolator();
    /**
     * Set once by detach cleanup and never cleared in this class, so isActivityDestroyed keeps
     * returning true from then on.
     */
    private boolean detached = false;
    /**
     * Set together by setBoardSize. scaleWidth and scaleHeight convert standard coordinates
     * against these sizes, so setBoardSize must be called before any scaling.
     */
    private int boardWidth;
    private int boardHeight;
    private int virtualHeight;
    private View contentView;
    private CwPageStateMsg.DetailBoard boardData;
    private SimpleExoPlayer player;
    /**
     * Holds the last position passed to seekTo or pauseAt. It is only read for the error log and
     * is reset to 0 on release.
     */
    private long playbackPositionMs;
    private PlayerStateListener mediaStatus;
    protected MediaControlDispatcher controlDispatcher = new MediaControlDispatcher(this);
    /**
     * Set by pauseAt and cleared by play and on reaching STATE_READY. pauseIfNeeded uses it to
     * leave alone media the user already paused.
     */
    protected boolean pausedByUser = false;

    protected abstract void onBoardChanged(CwPageStateMsg.DetailBoard d);

    protected abstract void onMediaReady();

    protected abstract void onBoardUpdated(CwPageStateMsg.DetailBoard board);

    protected abstract int getLayoutRes();

    protected void onContentInflated(View view) {

    }

    public MediaView(Context context) {
        super(context);
        // getLayoutRes and onContentInflated run inside this superclass constructor, before
        // subclass field initializers and constructor bodies run, so neither may depend on
        // subclass fields.
        this.contentView = LayoutInflater.from(context).inflate(getLayoutRes(), null);
        this.addView(contentView);

        onContentInflated(contentView);

        ObserverHub.getInstance().register(this);
        mediaStatus = new PlayerStateListener();

        // observeForever has no lifecycle owner, so this observer stays registered until
        // unregisterBoardObserver removes it. Detach cleanup does not remove it.
        CourseSession.getInstance().getMemberLiveData()
                .observeForever(this);
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity. It
     * returns null when the chain holds no Activity.
     */
    private Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextWrapper) {
            ContextWrapper wrapper = (ContextWrapper) context;
            return findActivity(wrapper.getBaseContext());
        }
        return null;
    }

    private void applyPlaybackSpeed() {
        // Below API 23 the speed is left unchanged. On API 23 and above the speed comes from the
        // WebRtcAudioTrack play hook applied to fresh params, and it is reapplied every time
        // playback starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WebRtcAudioTrack.IPlaybackParams params = new WebRtcAudioTrack.IPlaybackParams();
            params = WebRtcAudioTrack.getAudioPlayHook().apply(params);
            player.setPlaybackParameters(new PlaybackParameters(params.getSpeed()));
        }
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setBoardData(CwPageStateMsg.DetailBoard b) {
        boardData = b;
    }

    public long getCurPosMs() {
        return getPlayer() == null ? 0 : getPlayer().getCurrentPosition();
    }

    public void setPlayWhenReady2(boolean value) {
        // Any explicit start clears the user-pause flag, even when no player exists yet.
        pausedByUser = false;
        if (player != null) {
            applyPlaybackSpeed();
            player.setPlayWhenReady(value);
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.removeListener(this);
            try {
                // Release errors are only printed, so the reference and position are still cleared
                // afterwards.
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
            playbackPositionMs = 0;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        onDetachCleanup();
        super.onDetachedFromWindow();
    }

    private void onDetachCleanup() {
        // the session may already be gone when the room closes
        if (CourseSession.getInstance() != null) CourseSession.getInstance().getMediaHelper().detach(this);
        detached = true;

        ObserverHub.getInstance().unregister(this);
        animate().cancel();

        releasePlayer();
    }

    public boolean isActivityDestroyed() {
        if (detached) return true;
        // Treated as destroyed when the view has been detached, when no Activity is found in the
        // context chain, or when that Activity reports isDestroyed.
        return findActivity(getContext()) != null
                ? findActivity(getContext()).isDestroyed()
                : true;
    }

    @Override
    public void onPlayerStateChanged(final boolean playWhenReady, int playbackState) {
        RecorderLog.logDebug(tag, "onPlayerStateChanged()");
        String stateString;
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                stateString = "ExoPlayer.STATE_BUFFERING";
                break;
            case Player.STATE_ENDED:
                stateString = "ExoPlayer.STATE_ENDED";
                break;
            case Player.STATE_IDLE:
                stateString = "ExoPlayer.STATE_IDLE";
                break;
            case Player.STATE_READY:
                stateString = "ExoPlayer.STATE_READY";
                pausedByUser = false;
                // shouldReportProgress is false in this class, so only subclasses that override it
                // report. A playing player attaches to the media helper, and a paused one enqueues
                // its position in whole seconds: for example, 12345 ms is sent as 12.
                if (shouldReportProgress()) {
                    if (playWhenReady) {
                        CourseSession.getInstance().getMediaHelper().attach(MediaView.this);
                    } else {
                        CourseSession.getInstance().getMediaHelper().enqueueStatus(MediaView.this, false, getCurPosMs()/1000, 2);
                    }
                }
                break;
            default:
                stateString = "UNKNOWN_STATE";
                break;
        }
        RecorderLog.logWarn(tag, "changed state to " + stateString + " playWhenReady: " + playWhenReady + " " + Thread.currentThread().getName());
    }

    @ReplayEventAnnotation
    public void onReplayEvent(ObserverHub.IdFloatPair pair) {
        // Id 1 plays, 0 pauses and 2 sets the speed from the pair's value; any other id is
        // ignored. On API 23 and above, a speed set here lasts only until the next play, which
        // reapplies the hook speed.
        switch (pair.getId()) {
            case 1:
                play();
                break;
            case 0:
                pause();
                break;
            case 2:
                if (player != null) {
                    player.setPlaybackParameters(new PlaybackParameters(pair.getValue()));
                }
                break;
        }
    }

    public void play() {
        setPlayWhenReady2(true);
    }

    public void pause() {
        pauseAt(-1);
    }

    public void pauseAt(long ms) {
        pausedByUser = true;
        if (player != null) {
            // A negative position, such as the -1 that pause passes, pauses in place without
            // seeking.
            if (ms >= 0) {
                playbackPositionMs = ms;
                player.seekTo(playbackPositionMs);
            }
            if (player.getPlayWhenReady())
                player.setPlayWhenReady(false);
        }
    }

    public void seekTo(long ms) {
        if (player != null) {
            playbackPositionMs = ms;
            player.seekTo(ms);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        RecorderLog.logWarn(tag, "onPlayerError(), found error is " + error.getMessage());
        if (player == null) return;

        RecorderLog.logWarn(tag, "onPlayerError(), ready:" + player.getPlayWhenReady() + " curPosMs:" + playbackPositionMs);

        // Only a player that was meant to be playing is retried. A paused one is left as it is
        // after the error.
        if (player.getPlayWhenReady()) {
            //当前是正在播放的
            player.retry();
        }
    }

    protected void ensureLayoutSize() {
        // A zero width or height makes the view fall back to wrap_content and request a new
        // layout.
        if (getWidth() == 0 || getHeight() == 0) {
            setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            requestLayout();
        }
    }

    public void unregisterBoardObserver() {
        CourseSession.getInstance().getMemberLiveData()
                .removeObserver(this);
    }

    protected int scaleWidth(int val) {
        return CoordConverter.stdToLocalX(getBoardWidth(), val);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches reach the children only when board data is set and its creator is a host member.
        // Otherwise, returning true consumes them here.
        if (boardData == null) {
            return true;
        }
        if (CourseSession.isHostMember(boardData.creator_id)) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    protected int scaleHeight(int val) {
        return CoordConverter.stdToLocalY(getBoardHeight(), val);
    }

    public int getBoardHeight() {
        return boardHeight;
    }

    public int getBoardWidth() {
        return boardWidth;
    }

    public View getContentView() {
        return contentView;
    }

    public CwPageStateMsg.DetailBoard getData() {
        return boardData;
    }

    public ControlDispatcher getDispatcher() {
        return controlDispatcher;
    }

    public LinearInterpolator getInterpolator() {
        return interpolator;
    }

    public PlayerStateListener getMediaStatus() {
        return mediaStatus;
    }

    public int getVirtualHeight() {
        return virtualHeight;
    }

    public void initPlayer() {
        // Creates the player once, and later calls reuse it until releasePlayer clears it. The
        // listener added is mediaStatus, whose flags pauseIfNeeded and resumeIfAllowed read.
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(getContext());
            applyPlaybackSpeed();
            player.addListener(mediaStatus);
        }
    }

    @Override
    public void onChanged(CourseMember m) {
        // Ignores null members, members other than the current user, and updates that arrive
        // before board data is set.
        if (m == null || m.getUid() != CourseSession.getMyUid() || boardData == null) return;
        CourseSession.isHostMember(boardData.creator_id);
    }

    public void updateBoardData(CwPageStateMsg.DetailBoard data) {
        this.boardData = data;
    }

    public void setBoardSize(int boardWidth, int boardHeight, int virtualHeight) {
        this.boardWidth = boardWidth;
        this.boardHeight = boardHeight;
        this.virtualHeight = virtualHeight;

        // setBoardData and updateBoardData only store the data, so the subclass hears about board
        // data through onBoardChanged only when a size is set.
        if (boardData != null) {
            onBoardChanged(boardData);
        }
    }

    protected boolean shouldReportProgress() {
        return false;
    }

    protected void applyViewSize(View v, int width, int height) {
        // Only writes the layout params, so the new size shows on the view's next layout pass.
        v.getLayoutParams().width = scaleWidth(width);
        v.getLayoutParams().height = scaleHeight(height);
    }

    public void resumeIfAllowed() {
        // Acts only after pauseIfNeeded has paused the media and set the seeking flag. It
        // recreates the player if it was released, plays, and then clears the flag.
        if (getMediaStatus().getSeeking()) {
            if (getPlayer() == null) initPlayer();
            play();
            getMediaStatus().setSeeking(false);
        }
    }

    public void pauseIfNeeded() {
        // Returning while the flag is set stops a second call from clearing it before
        // resumeIfAllowed runs.
        if (getMediaStatus().getSeeking()) {
            return;
        }
        // Pauses only media that is playing, not paused by the user and not ended, and records
        // this with the seeking flag. In every other case the flag is cleared, so the matching
        // resumeIfAllowed does nothing.
        if (!pausedByUser && getMediaStatus().getPlayWhenReady() && !getMediaStatus().getEnded()) {
            pauseAt(getCurPosMs());
            getMediaStatus().setSeeking(true);
        } else {
            getMediaStatus().setSeeking(false);
        }
    }
}
