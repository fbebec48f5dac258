// Stand-in for the WebRTC voice engine (org.webrtc.voiceengine, customised build bundled with the RTC SDK; not served here): only the members the app calls.
package org.webrtc.voiceengine;

import android.media.AudioManager;

/**
 * The audio track of the voice engine. The app only sets and reads its hooks: the stream type the
 * track plays on, and the playback parameters (speed) of replayed audio. Without a hook the
 * parameters pass through unchanged.
 */
public class WebRtcAudioTrack {
    private static volatile StreamHook streamHook;
    private static volatile PlaybackParamsHook audioPlayHook;

    /** Picks the audio stream the track plays on. */
    public interface StreamHook {
        int getStreamType();
    }

    /** Adjusts the playback parameters of the track. */
    public interface PlaybackParamsHook {
        IPlaybackParams apply(IPlaybackParams params);
    }

    /** Playback parameters; the speed starts at normal speed. */
    public static class IPlaybackParams {
        private float speed = 1f;

        public float getSpeed() {
            return speed;
        }

        public IPlaybackParams setSpeed(float speed) {
            this.speed = speed;
            return this;
        }
    }

    private static final PlaybackParamsHook UNCHANGED = params -> params;

    public static void setStreamHook(StreamHook hook) {
        streamHook = hook;
    }

    /** The stream type the track plays on: the hook's, else the voice-call stream. */
    public static int getStreamType() {
        StreamHook hook = streamHook;
        return hook != null ? hook.getStreamType() : AudioManager.STREAM_VOICE_CALL;
    }

    public static void setAudioPlayHook(PlaybackParamsHook hook) {
        audioPlayHook = hook;
    }

    /** The hook in force; when none is set, one that leaves the parameters as they are. */
    public static PlaybackParamsHook getAudioPlayHook() {
        PlaybackParamsHook hook = audioPlayHook;
        return hook != null ? hook : UNCHANGED;
    }
}
