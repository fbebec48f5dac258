// Stand-in for the WebRTC voice engine (org.webrtc.voiceengine, customised build bundled with the RTC SDK; not served here): only the members the app calls.
package org.webrtc.voiceengine;

/** The audio manager of the voice engine; the app only chooses its audio mode. */
public class WebRtcAudioManager {
    private static volatile int audioMode;

    public static void initAudioMode(int mode) {
        audioMode = mode;
    }

    public static int getAudioMode() {
        return audioMode;
    }
}
