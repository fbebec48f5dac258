/*
 * Shows a board item's video with ExoPlayer and keeps its position, size and playback in step with
 * board data. onContentInflated must run first because it finds the child views that later
 * callbacks use. onMediaReady builds the player and places the view. onBoardUpdated applies later
 * board changes: it seeks, changes whether the video plays, and calls onBoardChanged, which
 * animates the view to its new geometry. Player callbacks switch the loading, pause and end
 * overlays.
 */
package com.valnevik.view.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.common.entity.protomsg.CwPageStateMsg.DetailBoard;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.luck.picture.lib.R;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.pen.CoordConverter;

public class ExoMediaView extends MediaView implements VideoListener {
    private final String TAG = ExoMediaView.class.getSimpleName();
    private PlayerView playerView;
    private View loadingView;
    private TextView loadingText;
    private View playEndView;

    protected View pauseView;

    /**
     * Board positions are in seconds, and callers multiply the result by 1000 for ExoPlayer. A
     * value of -1 means "use data.time", so pos=-1 with time=12 seeks to 12000 ms.
     */
    private long resolvePosition(int time) {
        if (time == -1) {
            return getData().time;
        } else {
            return time;
        }
    }

    private void hidePauseView() {
        if (pauseView.getVisibility() == VISIBLE) {
            pauseView.setVisibility(GONE);
        }
    }

    /**
     * Called when the scale animation ends. It swaps the temporary scale for real layout sizes, so
     * the view lays out at full resolution instead of staying stretched. The pause overlay comes
     * back only if the player exists, is paused and has not ended, and pos is not -1.
     */
    private void onSizeApplied(int targetWidth, int targetHeight) {
        getLayoutParams().width = targetWidth;
        getLayoutParams().height = targetHeight;

        getPlayerView().getLayoutParams().width = targetWidth;
        getPlayerView().getLayoutParams().height = targetHeight;

        setScaleX(1f);
        setScaleY(1f);
        requestLayout();

        if (pauseView.getVisibility() != VISIBLE
                && getPlayer() != null
                && getData().pos != -1
                && getPlayer().getPlaybackState() != Player.STATE_ENDED
                && !getPlayer().getPlayWhenReady()) {
            pauseView.setVisibility(VISIBLE);
        }
    }

    /**
     * Moves the view to the target spot, and also resizes it if the size differs. When only the
     * position changes, the teacher side jumps at once and other sides animate for 100 ms.
     */
    private void animateResize(int targetWidth, int targetHeight, int targetX, int targetY) {
        int width = getWidth();
        int height = getHeight();

        if (width == targetWidth && height == targetHeight) {
            if (CourseSession.isTeacher()) {
                setX(targetX);
                setY(targetY);
            } else {
                animate()
                        .setDuration(100)
                        .setInterpolator(getInterpolator())
                        .x(targetX)
                        .y(targetY)
                        .start();
            }
        } else {
            // A top-left pivot keeps x/y as the anchor while scaling. With the default centre
            // pivot the view would drift during the animation.
            setPivotX(0f);
            setPivotY(0f);

            // Example: a current width of 400 and a target of 800 give scaleX 2.0.
            float scaleX = targetWidth * 1f / getWidth();
            float scaleY = targetHeight * 1f / getHeight();

            animate()
                    .setDuration(100)
                    .setInterpolator(getInterpolator())
                    .scaleX(scaleX)
                    .scaleY(scaleY)
                    .x(targetX)
                    .y(targetY)
                    .withStartAction(this::hidePauseView)
                    .withEndAction(() -> onSizeApplied(targetWidth, targetHeight))
                    .start();
        }
    }

    @Override
    protected void onBoardChanged(DetailBoard board) {
        int width = scaleWidth(board.width);
        int height = scaleHeight(board.height);
        int x = scaleWidth(board.pos_x);
        // Pages are stacked vertically. On page 2 with a virtual height of 1000, y gains 2000.
        int pageOffset = board.page * getVirtualHeight();
        int y = scaleHeight(board.pos_y) + pageOffset;

        // Posted so the animation starts from the view's message queue, after any pending layout.
        post(() -> animateResize(width, height, x, y));
    }

    /**
     * Progressive media source using the default extractors, with a user agent built from the app
     * package name.
     */
    protected MediaSource buildMediaSource(Context context, Uri uri) {
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getPackageName()));
        return new ExtractorMediaSource.Factory(factory)
                .setExtractorsFactory(new DefaultExtractorsFactory())
                .createMediaSource(uri);
    }

    public ExoMediaView(Context context) {
        super(context);
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    @Override
    public void initPlayer() {
        // Nothing is built without board data and a URL, so getPlayer() may stay null afterwards.
        if (getData() == null) {
            return;
        }

        if (TextUtils.isEmpty(getData().url)) {
            return;
        }

        super.initPlayer();
        getPlayerView().setPlayer(getPlayer());
        // Listeners are attached and playWhenReady is set before prepare. The first state changes
        // therefore reach this view, and playback starts once the player is ready.
        getPlayer().addListener(this);
        getPlayer().addVideoListener(this);
        getPlayer().setPlayWhenReady(getData().play);

        Uri uri = Uri.parse(getData().url);
        getPlayer().prepare(buildMediaSource(getContext(), uri));
        getPlayer().seekTo(resolvePosition(getData().pos) * 1000);
    }

    @Override
    protected void onContentInflated(View contentView) {
        super.onContentInflated(contentView);

        // These fields stay null until the content is inflated, and the player callbacks below
        // rely on them.
        playerView = contentView.findViewById(R.id.player_view);
        pauseView = contentView.findViewById(R.id.v_pause);
        loadingView = contentView.findViewById(R.id.pb_loading);
        loadingText = contentView.findViewById(R.id.tv_loading);
        playEndView = contentView.findViewById(R.id.exo_play_end);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        super.onPlayerStateChanged(playWhenReady, playbackState);

        // The spinner is shown only while buffering.
        if (playbackState == Player.STATE_BUFFERING) {
            loadingView.setVisibility(VISIBLE);
        } else {
            loadingView.setVisibility(GONE);
        }

        if (Player.STATE_ENDED == playbackState) {
            pauseView.setVisibility(View.GONE);
            playEndView.setVisibility(View.VISIBLE);
        } else {
            // When pos is -1 and the media is ready, a stored time short of the duration sends the
            // player to the end. Example: time 5 with a duration of 60000 ms gives 5000 < 60000,
            // so it seeks to 60000.
            if (getData().pos == -1) {
                if (playbackState == Player.STATE_READY) {
                    if (getData().time * 1000 < getPlayer().getDuration()) {
                        seekTo(getPlayer().getDuration());
                    }
                }
            }

            playEndView.setVisibility(View.GONE);
            pauseView.setVisibility(playWhenReady ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onMediaReady() {
        // Skips work once the host activity is gone, so no player is created for a dead screen.
        if (isActivityDestroyed()) {
            return;
        }

        DetailBoard data = getData();
        initPlayer();

        // Places and sizes the view directly, with no animation, for the first layout.
        int pageOffset = data.page * getVirtualHeight();
        setX(scaleWidth(data.pos_x));
        setY(scaleHeight(data.pos_y) + pageOffset);
        getLayoutParams().width = scaleWidth(data.width);
        getLayoutParams().height = scaleHeight(data.height);
        requestLayout();
    }

    @Override
    public void onBoardUpdated(DetailBoard board) {
        if (isActivityDestroyed()) {
            return;
        }

        // The old data is captured before updateBoardData so the geometry comparison below can see
        // what changed.
        DetailBoard ocp = getData();
        updateBoardData(board);
        if (!TextUtils.isEmpty(board.url)) {
            // A play request with no player rebuilds it. With an existing player, an ended video
            // is first rewound to the board position. Then either the position and play state are
            // both synced, or only the play state is.
            if (board.play && getPlayer() == null) {
                releasePlayer();
                initPlayer();
            } else if (getPlayer() != null) {
                if (getPlayer().getPlaybackState() == Player.STATE_ENDED) {
                    getPlayer().seekTo(resolvePosition(board.pos) * 1000);
                }

                if (board.isSyncPos()) {
                    seekTo(resolvePosition(board.pos) * 1000);
                    setPlayWhenReady2(board.play);
                } else if (board.isSyncPlay()) {
                    setPlayWhenReady2(board.play);
                }
            }
        }

        boolean isMoved = ocp.pos_x != board.pos_x
                || ocp.pos_y != board.pos_y
                || ocp.width != board.width
                || ocp.height != board.height;

        if (isMoved) onBoardChanged(board);
    }

    @Override
    public void setBoardSize(int offX, int offY, int virtualHeight) {
        super.setBoardSize(offX, offY, virtualHeight);

        applyViewSize(findViewById(R.id.pb_bar), 460, 460);

        // The loading text size is 42 px times the factor from CoordConverter.
        float w = CoordConverter.normalizeStdX(offX * 10);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (42 * w));

        requestLayout();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_yk_video;
    }
}
