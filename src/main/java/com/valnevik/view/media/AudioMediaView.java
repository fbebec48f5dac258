/*
 * Shows one audio board object as a media player view with a title, position and duration text, a
 * progress bar and a Lottie animation that follows the requested play state. Board data comes in
 * through setBoardData and onBoardUpdated. onMediaReady posts twice, so applyPosition runs after
 * layout: it places the view at the object's page coordinates, shows the content and builds the
 * player if the data asks to play. Positions in the board data are multiplied by 1000 before
 * seeking, and -1 means the start. The fields looked up in onContentInflated are used without null
 * checks, so inflation must come before any other call.
 */
package com.valnevik.view.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.common.entity.protomsg.CwPageStateMsg;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.luck.picture.lib.R;
import com.velnovio.data_module.enitiy.CourseMember;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.pen.CoordConverter;

import java.util.Locale;

public class AudioMediaView extends MediaView {
    private final String TAG = AudioMediaView.class.getSimpleName();
    private PlayerView playerView;
    private TextView durationText;
    private TextView positionText;
    private TextView separatorText;
    private ProgressBar progressBar;
    private TextView positionLabel;
    private TextView titleView;
    private View progressBox;
    private View controlBox;
    private View textBox;
    private View playButton;
    private LottieAnimationView pauseAnimation;
    /**
     * Position text shown once playback reaches its end.
     */
    private final String placeholderTime = "00:00";

    public AudioMediaView(Context context) {
        super(context);
    }

    /**
     * Fills the labels from the board data alone, before any player exists; time is multiplied by
     * 1000, so it is taken as seconds. The progress is a percentage: pos 30 and time 120 give 30 *
     * 100 / 120 = 25.
     */
    @Override
    public void setBoardData(CwPageStateMsg.DetailBoard boardData) {
        super.setBoardData(boardData);
        titleView.setText(boardData.name);

        long position = toMillis(boardData.pos);
        durationText.setText(formatTime(boardData.time * 1000));
        positionText.setText(formatTime(position * 1000));
        progressBar.setProgress((int) (position * 100 * 1.0f / boardData.time));
    }

    /**
     * Returns early without data or with an empty url, so a player is only built once there is a
     * source. The player is attached to the view and this listener is added before prepare, so
     * state callbacks reach onPlayerStateChanged. playWhenReady is set before prepare so playback
     * can start as soon as the source is ready. The stored position is applied after prepare,
     * multiplied by 1000.
     */
    @Override
    public void initPlayer() {
        if (getData() == null) {
            return;
        }
        if (TextUtils.isEmpty(getData().url)) {
            return;
        }
        super.initPlayer();
        playerView.setPlayer(getPlayer());
        getPlayer().addListener(this);
        getPlayer().setPlayWhenReady(getData().play);
        Uri uri = Uri.parse(getData().url);
        getPlayer().prepare(createMediaSource2(getContext(), uri));
        getPlayer().seekTo(toMillis(getData().pos) * 1000);
    }

    /**
     * Builds an extractor-based source for a single media URL through a default data source whose
     * user agent comes from the package name.
     */
    protected MediaSource createMediaSource2(Context context, Uri uri) {
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName()));
        ExtractorMediaSource.Factory mediaSourceFactory = new ExtractorMediaSource.Factory(dataSourceFactory);
        mediaSourceFactory.setExtractorsFactory(new DefaultExtractorsFactory());
        return mediaSourceFactory.createMediaSource(uri);
    }

    /**
     * Maps -1 to 0 and returns any other value unchanged; every caller multiplies the result by
     * 1000 before use.
     */
    private long toMillis(int pos) {
        return pos == -1 ? 0 : pos;
    }

    @Override
    protected void onContentInflated(View p) {
        super.onContentInflated(p);
        // Content stays invisible until applyPosition has moved the view to its board coordinates.
        getContentView().setVisibility(INVISIBLE);
        playerView = p.findViewById(R.id.player_view);
        // The controller is shown before its child views are looked up under the player view.
        playerView.showController();
        durationText = getPlayerView().findViewById(R.id.exo_x_duration);
        positionText = getPlayerView().findViewById(R.id.exo_x_position);
        progressBar = getPlayerView().findViewById(R.id.exo_x_progress);
        separatorText = getPlayerView().findViewById(R.id.tv_separator);
        positionLabel = getPlayerView().findViewById(com.easy_speed.meeting.R.id.exo_position);
        playButton = getPlayerView().findViewById(R.id.exo_play);
        pauseAnimation = getPlayerView().findViewById(R.id.exo_pause);
        progressBox = getPlayerView().findViewById(com.easy_speed.meeting.R.id.exo_progress);
        controlBox = getPlayerView().findViewById(R.id.v_ctrl_box);
        textBox = getPlayerView().findViewById(R.id.v_text_box);
        titleView = getPlayerView().findViewById(com.easy_speed.meeting.R.id.tv_title);
        pauseAnimation.setAnimation("Animation/audio_playing.json");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_yk_audio;
    }

    public String formatTime(long timeMs) {
        if (timeMs <= 0) timeMs = 0;
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Once the player reports a positive duration, it replaces the duration taken from the board
     * data. On end, the position resets to 00:00 and the static text and bar replace the live
     * position label and progress box. On ready, they swap back only when the progress box is
     * hidden, so repeated ready callbacks change nothing. The animation follows playWhenReady, not
     * the actual state, so it also runs while buffering.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        super.onPlayerStateChanged(playWhenReady, playbackState);
        if (getPlayer().getDuration() > 0) {
            durationText.setText(formatTime(getPlayer().getDuration()));
        }
        if (Player.STATE_ENDED == playbackState) {
            positionText.setText(placeholderTime);
            progressBar.setProgress(0);

            positionLabel.setVisibility(GONE);
            positionText.setVisibility(VISIBLE);
            progressBox.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
        } else if (Player.STATE_READY == playbackState) {
            if (progressBox.getVisibility() == GONE) {
                positionText.setVisibility(GONE);
                positionLabel.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                progressBox.setVisibility(VISIBLE);
            }
        }
        updateAnimation(playWhenReady);
    }

    private void updateAnimation(boolean playing) {
        if (playing) {
            pauseAnimation.playAnimation();
        } else {
            pauseAnimation.pauseAnimation();
        }
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Returns once the activity is gone. The post defers positioning until after the current pass
     * that added this view.
     */
    @Override
    public void onMediaReady() {
        if (isActivityDestroyed()) {
            return;
        }
        post(this::applyPositionLater);
    }

    /**
     * The second post, on the player view, comes after ensureLayoutSize, so getLeft and getTop are
     * read after the resulting layout.
     */
    private void applyPositionLater() {
        ensureLayoutSize();
        getPlayerView().post(this::applyPosition);
    }

    /**
     * The old data is captured before updateBoardData so a position change can still be detected
     * afterwards. A player is built only when play is requested and none exists; otherwise the
     * existing player is adjusted. A player that has ended is first seeked back so it can restart.
     * With isSyncPos, both position and play state are applied; with only isSyncPlay, just the
     * play state is applied. The view moves only when pos_x or pos_y changed.
     */
    @Override
    public void onBoardUpdated(CwPageStateMsg.DetailBoard boardData) {
        if (isActivityDestroyed()) {
            return;
        }
        CwPageStateMsg.DetailBoard oldData = getData();
        updateBoardData(boardData);

        if (!TextUtils.isEmpty(boardData.url)) {
            if (boardData.play && getPlayer() == null) {
                releasePlayer();
                initPlayer();
            } else if (getPlayer() != null) {
                if (getPlayer().getPlaybackState() == Player.STATE_ENDED) {
                    getPlayer().seekTo(toMillis(boardData.pos) * 1000);
                }

                if (boardData.isSyncPos()) {
                    seekTo(toMillis(boardData.pos) * 1000);
                    setPlayWhenReady2(boardData.play);
                } else {
                    if (boardData.isSyncPlay()) {
                        setPlayWhenReady2(boardData.play);
                    }
                }
            }
        }

        if (oldData.pos_x != boardData.pos_x || oldData.pos_y != boardData.pos_y) {
            onBoardChanged(boardData);
        }
    }

    /**
     * Scales the board point to local pixels, adds the page offset (page × virtual height) and
     * subtracts the player view's left and top, so the inner player lands on the point. Example:
     * page 2, virtual height 1000, scaled y 150, top 20 gives 150 + 2000 - 20 = 2130. Returns
     * without moving when there is no self member. A member matching isIdentity9, or isIdentity12
     * together with isStateBit16, jumps there; everyone else animates.
     */
    @Override
    protected void onBoardChanged(CwPageStateMsg.DetailBoard board) {
        int y = board.page * getVirtualHeight();
        int targetX = scaleWidth(board.pos_x) - getPlayerView().getLeft();
        int targetY = scaleHeight(board.pos_y) + y - getPlayerView().getTop();

        CourseMember personMediaListBean = CourseSession.getSelfMember();
        if (personMediaListBean == null) {
            return;
        }

        if (personMediaListBean.isIdentity9() ||
                (personMediaListBean.isIdentity12() && personMediaListBean.isStateBit16())) {
            setX(targetX);
            setY(targetY);
        } else {
            post(() -> animateTo(targetX, targetY));
        }
    }

    /**
     * Uses the same coordinate math as onBoardChanged but always jumps, builds the player only
     * when play is set, and makes the content visible last so it never appears at the old spot.
     */
    private void applyPosition() {
        CwPageStateMsg.DetailBoard cwPageY = getData();
        if (cwPageY.play) {
            initPlayer();
        }
        int y2Board = cwPageY.page * getVirtualHeight();
        int x2Board = scaleWidth(cwPageY.pos_x) - getPlayerView().getLeft();
        int y22Board = scaleHeight(cwPageY.pos_y) + y2Board - getPlayerView().getTop();
        setX(x2Board);
        setY(y22Board);
        getContentView().setVisibility(VISIBLE);
    }

    /**
     * Moves the view over 100 ms using this view's interpolator.
     */
    private void animateTo(int x, int y) {
        animate().setDuration(100)
                .setInterpolator(this.getInterpolator())
                .x(x)
                .y(y)
                .start();
    }

    /**
     * Sizes are set in raw pixels because they are already derived from the board width.
     */
    private void setTextSizePx(TextView titleView, int i) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, i);
    }

    /**
     * The view's layout params must be LinearLayout params; the cast throws otherwise.
     */
    private void setMargins(View box, int l, int t, int r, int b) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) box.getLayoutParams();
        layoutParams.setMargins(l, t, r, b);
        box.setLayoutParams(layoutParams);
    }

    /**
     * Applies fixed sizes to the player, play button and animation through applyViewSize, then
     * fixed margins. Text sizes scale with the board width: the normalised value of 10 × w times
     * 22 for the title and 18 for the time labels. requestLayout at the end makes the new sizes
     * and margins take effect.
     */
    @Override
    public void setBoardSize(int w, int h, int virtualHeight) {
        super.setBoardSize(w, h, virtualHeight);
        applyViewSize(getPlayerView(), 580 * 9, 104 * 10);
        applyViewSize(playButton, 65 * 10, 65 * 10);
        applyViewSize(pauseAnimation, 65 * 10, 65 * 10);

        setMargins(controlBox, 22, 0, 22, 0);
        setMargins(textBox, 19, 0, 0, 0);
        setMargins(titleView, 0, 0, 0, 6);

        float pxSize = CoordConverter.normalizeStdX(10 * w);

        setTextSizePx(titleView, (int) (22 * pxSize));
        setTextSizePx(positionLabel, (int) (18 * pxSize));
        setTextSizePx(separatorText, (int) (18 * pxSize));
        setTextSizePx(positionText, (int) (18 * pxSize));
        setTextSizePx(durationText, (int) (18 * pxSize));
        requestLayout();
    }

}
