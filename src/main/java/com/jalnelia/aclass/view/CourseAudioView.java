/*
 * Plays a courseware audio page through a VideoView with the whiteboard hidden, and shows the
 * file's embedded cover art, read on a background thread, as the video view's background. Room
 * play state arrives through applyPlayState as a bit mask plus a position, and replay controls
 * arrive from ObserverHub through onReplayEvent. The mode and position are stored first, so the
 * prepare callback applies them when the player becomes ready. The view registers with the hub in
 * its constructor and unregisters in onRelease.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.VideoView;

import com.jalnelia.aclass.utils.ObserverHub;
import com.jalnelia.aclass.utils.annotation.ReplayEventAnnotation;
import com.common.entity.protomsg.CwPageMetaMsg;
import com.common.entity.protomsg.CwPageStateMsg;
import com.luck.picture.lib.R;
import com.velnovio.data_module.utils.EventTool;
import com.velnovio.utils.ThreadUtils;

import java.util.HashMap;

import org.webrtc.voiceengine.WebRtcAudioTrack;

public class CourseAudioView extends CoursePageView {

    private String source;
    private VideoView videoView;
    private MediaPlayer player;
    // 位标志：1 播放，2 暂停，4 定位并暂停，8 定位，0x10 循环
    private int playMode = 1;
    /**
     * Position in milliseconds, used for the seek on prepare and by replay pauses.
     */
    private int startPosition = 0;

    public CourseAudioView(Context context, CwPageMetaMsg data, int status) {
        super(context, data, 2, status);
        init(context, data.cw_ori_url);
        com.jalnelia.aclass.utils.ObserverHub.getInstance().register(this);
        whiteboardView.setVisibility(GONE);
    }

    private void init(Context context, String source) {
        setupView(context, source);
    }

    @ReplayEventAnnotation
    public void onReplayEvent(ObserverHub.IdFloatPair idFloatPair) {
        if (videoView == null) {
            return;
        }
        // Id 0 pauses at the last start position and id 1 plays. Id 2 sets the speed to the
        // event's value, which needs API 23 and a prepared player.
        switch (idFloatPair.getId()) {
            case 0:
                pauseAt(startPosition);
                break;
            case 1:
                play();
                break;
            case 2:
                if (player != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PlaybackParams playbackParams = new PlaybackParams();
                        playbackParams.setSpeed(idFloatPair.getValue());
                        player.setPlaybackParams(playbackParams);
                    }
                }
                break;
        }
    }

    private void setupView(Context context, String source) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_audio, null);
        addView(rootView);

        this.source = source;
        videoView = rootView.findViewById(R.id.course_audio_videoview);
        // With a null or empty source no path, cover art or prepare listener is set up, so player
        // stays null and speed and looping calls do nothing.
        if (source != null && !source.equals("")) {
            videoView.setVideoPath(source);
            // Metadata is read off the main thread because setDataSource may fetch the file; the
            // bitmap is then applied on the main thread.
            ThreadUtils.submit2(new Runnable() {
                @Override
                public void run() {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(source, new HashMap<String, String>());
                    byte[] embeddedPicture = retriever.getEmbeddedPicture();
                    try {
                        // release() declares IOException on API 29 and later.
                        retriever.release();
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
                    if (embeddedPicture != null) {
                        ThreadUtils.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
                                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                                drawable.setGravity(Gravity.CENTER);
                                int bitmapWidth = bitmap.getWidth();
                                int bitmapHeight = bitmap.getHeight();
                                int dstWidth;
                                int dstHeight;
                                // Keeps the aspect ratio: a landscape picture fills the view's
                                // width and any other fills its height. A 400x200 picture in an
                                // 800-wide view gets 800x400 bounds.
                                if (bitmapWidth > bitmapHeight) {
                                    dstWidth = CourseAudioView.this.getWidth();
                                    dstHeight = bitmapHeight * dstWidth / bitmapWidth;
                                } else {
                                    dstHeight = CourseAudioView.this.getHeight();
                                    dstWidth = bitmapWidth * dstHeight / bitmapHeight;
                                }
                                drawable.setBounds(0, 0, dstWidth, dstHeight);
                                videoView.setBackground(drawable);
                            }
                        });
                    }
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // The player seeks to the stored start and plays only when bit 1 is set. It is
                    // kept for later speed and looping changes.
                    player.seekTo(startPosition);
                    if ((playMode & 1) > 0) {
                        player.start();
                    }
                    CourseAudioView.this.player = player;
                    applyPlaybackHook();
                }
            });
        }
    }

    private void applyPlaybackHook() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The playback speed is the one returned by WebRtcAudioTrack's play hook, applied only
            // on API 23 and later.
            WebRtcAudioTrack.IPlaybackParams hookParams =
                    WebRtcAudioTrack.getAudioPlayHook().apply(new WebRtcAudioTrack.IPlaybackParams());
            PlaybackParams playbackParams = new PlaybackParams();
            playbackParams.setSpeed(hookParams.getSpeed());
            player.setPlaybackParams(playbackParams);
        }
    }

    public void applyPlayState(int mode, int start, boolean pausePlay, boolean hasSeek) {
        this.startPosition = start;
        this.playMode = mode;
        if (videoView == null) {
            return;
        }
        // With bit 1, a seek or a pause flag only moves the position; playback starts only when
        // neither flag is set. Mode 0x11 with no flags plays and loops.
        if ((hasSeek || pausePlay) && (mode & 1) > 0) {
            seekTo(start);
        }
        // Bit 2 pauses with an event report, while bit 4 pauses without one; looping is applied
        // only when the player exists.
        if ((mode & 8) > 0) {
            seekTo(start);
        }
        if (!hasSeek && !pausePlay && (mode & 1) > 0) {
            play();
        }
        if ((mode & 2) > 0) {
            pauseAt(start);
        }
        if ((mode & 4) > 0) {
            seekAndPause(start);
        }
        if ((mode & 0x10) > 0) {
            setLooping(true);
        } else {
            setLooping(false);
        }
    }

    private void play() {
        // Starts and reports only when not already playing, so repeated calls send one report.
        if (!videoView.isPlaying()) {
            videoView.start();
            EventTool.Companion.obtain().reportUserEvent(10049, null);
        }
    }

    private void seekTo(int position) {
        videoView.seekTo(position);
    }

    private void seekAndPause(int position) {
        videoView.seekTo(position);
        videoView.pause();
    }

    private void pauseAt(int position) {
        videoView.seekTo(position);
        videoView.pause();
        EventTool.Companion.obtain().reportUserEvent(10050, null);
    }

    private void setLooping(boolean loop) {
        if (player != null) {
            try {
                player.setLooping(loop);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected Object getCurrentState() {
        return new CwPageStateMsg.DetailAudioVideo();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (videoView == null) {
            return;
        }
        // Becoming visible resumes playback when bit 1 is set; hiding only hides the video view.
        if (visibility == VISIBLE) {
            videoView.setVisibility(VISIBLE);
            if ((playMode & 1) > 0) {
                play();
            }
        } else {
            videoView.setVisibility(GONE);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Unregistering stops the hub from delivering replay events to this released view.
        com.jalnelia.aclass.utils.ObserverHub.getInstance().unregister(this);
    }
}
