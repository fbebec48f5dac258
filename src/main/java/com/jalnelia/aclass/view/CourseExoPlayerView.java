/*
 * Plays a course page's audio or video from its original URL inside the course page view and keeps
 * it in step with the room. The player is set up once in the constructor. After that, the room's
 * state arrives through syncPlaybackState and replay controls arrive through onReplayEvent from
 * ObserverHub. Local play, pause or seek taps are sent back out by the control dispatcher.
 * startPosition and playFlags hold the last requested position and flag bits, and the sync, replay
 * and visibility paths all share them. onRelease must run to free the player and to unregister
 * from the hub that the constructor registered with.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.luck.picture.lib.R;
import com.drariza.CourseWareActionsKt;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.utils.ObserverHub;
import com.jalnelia.aclass.utils.annotation.ReplayEventAnnotation;
import com.drariza.rtc.pellemex.RecorderLog;

import org.webrtc.voiceengine.WebRtcAudioTrack;

public class CourseExoPlayerView extends CoursePageView implements Player.EventListener {

    private PlayerView playerView;
    private SimpleExoPlayer player;
    private View pauseView;

    private int startPosition = 0;
    // 是 否 需要播放
    private int playFlags = 1;
    private final Context context;
    private String courseName;

    public CourseExoPlayerView(Context context, CwPageMetaMsg courseObj, int seq) {
        super(context, courseObj, 2, seq);
        this.context = context;
        courseName = courseObj.cw_name;
        initPlayer(context, courseObj.cw_ori_url);
        // Registration lets ObserverHub deliver replay events to onReplayEvent; onRelease undoes
        // it.
        ObserverHub.getInstance().register(this);
        whiteboardView.setVisibility(GONE);
    }

    private void applyPlaybackSpeed() {
        // Only on API 23 and up is the speed taken from the WebRtcAudioTrack play hook, applied to
        // a fresh params object; below that the player keeps its default speed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WebRtcAudioTrack.IPlaybackParams params = WebRtcAudioTrack.getAudioPlayHook().apply(new WebRtcAudioTrack.IPlaybackParams());
            player.setPlaybackParameters(new PlaybackParameters(params.getSpeed()));
        }
    }

    private void initPlayer(Context context, String url) {
        setupPlayer(context, url);
    }

    private void setupPlayer(Context context, String url) {
        // Inflated without a parent and then added with addView, so the XML root's layout params
        // are not carried over.
        View root = LayoutInflater.from(context).inflate(R.layout.view_exo_player, null);
        addView(root);
        playerView = root.findViewById(R.id.course_video_videoview);
        pauseView = root.findViewById(R.id.iv_pause);
        pauseView.setVisibility(GONE);
        // A null or empty URL leaves player null with only the views in place, which is why the
        // methods below check for a null player.
        if (url == null || url.equals("")) {
            return;
        }
        try {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            player = ExoPlayerFactory.newSimpleInstance(context);
            playerView.setPlayer(player);
            // the teacher's play, pause or seek goes to the room as this page's state
            playerView.setControlDispatcher(new DefaultControlDispatcher() {
                @Override
                public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
                    super.dispatchSetPlayWhenReady(player, playWhenReady);
                    // Keeps playFlags in step with the local tap, so onVisibilityChanged later
                    // resumes only if the last tap was play.
                    playFlags = playWhenReady ? 1 : 2;
                    CourseWareActionsKt.sendCoursePageStatus(CourseSession.getInstance(), buildPageState(), false);
                    return true;
                }

                @Override
                public boolean dispatchSeekTo(Player player, int windowIndex, long positionMs) {
                    super.dispatchSeekTo(player, windowIndex, positionMs);
                    CwPageStateMsg state = buildPageState();
                    // not "necessary": the state only seeks (syncPlaybackState's isSeeking)
                    state.detailAudioVideo.necessary = false;
                    CourseWareActionsKt.sendCoursePageStatus(CourseSession.getInstance(), state, false);
                    return true;
                }
            });
            player.addListener(this);

            Uri uri = Uri.parse(url);
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName()), bandwidthMeter);
            MediaSource mediaSource = new DefaultMediaSourceFactory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));

            player.prepare(mediaSource);
            applyPlaybackSpeed();

            // During construction startPosition is still 0 and playFlags is 1, so a fresh page
            // starts from the beginning and plays once ready until syncPlaybackState moves it.
            player.seekTo(startPosition);
            if ((playFlags & 1) > 0) {
                player.setPlayWhenReady(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            RecorderLog.logWarn("CourseExoPlayerView", "init error is " + e.getMessage());
        }
    }

    private void resumePlayback() {
        pauseView.setVisibility(GONE);
        if (null != player) {
            if (!player.getPlayWhenReady()) {
                player.setPlayWhenReady(true);
            }
        }
    }

    /**
     * Shows the pause icon, moves to position and stops playback if it was set to play; used for
     * flag bit 4.
     */
    private void holdAtPosition(int position) {
        pauseView.setVisibility(VISIBLE);
        if (null != player) {
            player.seekTo(position);
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * The same steps as holdAtPosition; used for flag bit 2 and for replay pause.
     */
    private void pauseAtPosition(int position) {
        pauseView.setVisibility(VISIBLE);
        if (null != player) {
            player.seekTo(position);
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            }
        }
    }

    private void seekToPosition(int position) {
        if (player == null) return;
        player.seekTo(position);
    }

    private void setRepeatEnabled(boolean isSet) {
        if (player == null)
            return;
        if (isSet) {
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
        } else {
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // Stops playback and detaches this listener before release; clearing player turns
            // later calls into no-ops through their null checks.
            if (player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
            }
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    /**
     * 根据回放进度跳转视频
     *
     * @param flags      播放状态
     * @param position   播放位置
     * @param isSeeking  是否是拖动进度条的模式
     * @param stateFirst 是否是第一次播放
     */
    public void syncPlaybackState(int flags, int position, boolean isSeeking, boolean stateFirst) {
        // Stored before the null check so that onReplayEvent's pause and onVisibilityChanged use
        // the latest request.
        startPosition = position;
        playFlags = flags;
        if (playerView == null) return;
        // Play in a first or seeking state jumps to position without resuming, and play in a
        // normal update resumes without a seek. Example: flags 1 with stateFirst and isSeeking
        // both false only resumes, while flags 9 in the same case seeks through bit 8 and then
        // resumes.
        if ((stateFirst || isSeeking) && (flags & 1) > 0) {
            seekToPosition(position);
        }
        if ((flags & 8) > 0) {
            seekToPosition(position);
        }
        if (!stateFirst && !isSeeking && (flags & 1) > 0) {
            resumePlayback();
        }
        if ((flags & 2) > 0) {
            pauseAtPosition(position);
        }
        if ((flags & 4) > 0) {
            holdAtPosition(position);
        }
        // Repeat is set on every call, so any state without bit 0x10 turns looping off. Example:
        // flags 0x12 pauses at position and loops the media.
        if ((flags & 0x10) > 0) {
            setRepeatEnabled(true);
        } else {
            setRepeatEnabled(false);
        }
    }

    @Override
    protected Object getCurrentState() {
        // Flag is 1 when playing, 2 otherwise and 0 with no player, the same 1/2 encoding the
        // dispatcher writes to playFlags; isPlaying is false while buffering, so buffering reports
        // 2.
        CwPageStateMsg.DetailAudioVideo audioVideo = new CwPageStateMsg.DetailAudioVideo();
        // 上报当前位置
        if (player == null) {
            audioVideo.flag = 0;
            audioVideo.pos = 0;
        } else {
            audioVideo.flag = player.isPlaying() ? 1 : 2;
            audioVideo.pos = (int) player.getCurrentPosition();
        }
        audioVideo.necessary = true;
        return audioVideo;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        RecorderLog.logWarn("CourseExoPlayerView", "found error is " + error.getMessage());
    }

    @ReplayEventAnnotation
    public void onReplayEvent(ObserverHub.IdFloatPair pair) {
        if (null == player) return;
        switch (pair.getId()) {
            case 0:
                // 回放暂停
                pauseAtPosition(startPosition);
                break;
            case 1:
                // 回放继续播放
                resumePlayback();
                break;
            case 2:
                // 回放的播放速率
                player.setPlaybackParameters(new PlaybackParameters(pair.getValue()));
                break;
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (playerView == null) return;
        // When shown again, the player view returns and resumes only if bit 1 of playFlags is set.
        // When hidden, it pauses without touching playFlags, so the next show restores the last
        // requested state.
        if (visibility == VISIBLE) {
            playerView.setVisibility(VISIBLE);
            // resume play
            if ((playFlags & 1) > 0) {
                resumePlayback();
            }
        } else {
            // pause play
            playerView.setVisibility(GONE);
            if (null != player) {
                if (player.getPlayWhenReady()) {
                    player.setPlayWhenReady(false);
                }
            }
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        releasePlayer();
        ObserverHub.getInstance().unregister(this);
    }
}
