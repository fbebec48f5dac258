/*
 * Holds one room's audio and video settings, and a static volatile instance carries them across
 * components. The room code fills a config's fields and publishes it with setCurrent(). Another
 * instance then calls refresh() before recording and pulls those values in, so both run with the
 * same settings.
 */
package com.jalnelia.rtc;

import com.drariza.rtc.pellemex.RecorderConfig;

/**
 * Audio and video policy for a room: echo cancellation per output route (headset or speaker),
 * noise suppression, gain control, packet combining and the camera recorder settings. The policy
 * passed to enterRoom becomes the current one (setCurrent); refresh() takes the current one's
 * values into the SDK's own policy before the recorder starts.
 */
public class RtcConfig {
    /**
     * Volatile so that a config published on one thread is seen by refresh() on another; it stays
     * null until setCurrent() is called.
     */
    private static volatile RtcConfig current;

    /**
     * Defaults: the headset route has echo cancellation off (mode 0), and the speaker route has it
     * on in mode 3. Both entries are final and are only ever changed in place.
     */
    private final PolicyEntry headsetPolicy = new PolicyEntry(false, 0);
    private final PolicyEntry speakerPolicy = new PolicyEntry(true, 3);
    private boolean packetCombine = false;
    private boolean nsEnabled = true;
    private int nsLevel = 2;
    private boolean agcEnabled = true;
    private RecorderConfig recorderConfig = new RecorderConfig();

    public static void setCurrent(RtcConfig config) {
        current = config;
    }

    public static RtcConfig getCurrent() {
        return current;
    }

    public void refresh() {
        RtcConfig src = current;
        // Does nothing when no config is current, or when this object is the current one, since
        // copying onto itself would change nothing.
        if (src == null || src == this) {
            return;
        }
        // Values are copied into this object's own entries instead of swapping references, so
        // PolicyEntry objects handed out earlier by the getters stay valid.
        headsetPolicy.copyFrom(src.headsetPolicy);
        speakerPolicy.copyFrom(src.speakerPolicy);
        packetCombine = src.packetCombine;
        nsEnabled = src.nsEnabled;
        nsLevel = src.nsLevel;
        agcEnabled = src.agcEnabled;
        // The RecorderConfig is not copied. Both instances share the same object afterwards, so a
        // change made through either one is seen by both.
        recorderConfig = src.recorderConfig;
    }

    /**
     * Returns the live entry, so setting fields on it changes this config directly.
     */
    public PolicyEntry getHeadsetPolicy() {
        return headsetPolicy;
    }

    public PolicyEntry getSpeakerPolicy() {
        return speakerPolicy;
    }

    public boolean isPacketCombine() {
        return packetCombine;
    }

    public void setPacketCombine(boolean packetCombine) {
        this.packetCombine = packetCombine;
    }

    public boolean isNsEnabled() {
        return nsEnabled;
    }

    public void setNsEnabled(boolean nsEnabled) {
        this.nsEnabled = nsEnabled;
    }

    public int getNsLevel() {
        return nsLevel;
    }

    public void setNsLevel(int nsLevel) {
        this.nsLevel = nsLevel;
    }

    public boolean isAgcEnabled() {
        return agcEnabled;
    }

    public void setAgcEnabled(boolean agcEnabled) {
        this.agcEnabled = agcEnabled;
    }

    public RecorderConfig getRecorderConfig() {
        return recorderConfig;
    }

    public void setRecorderConfig(RecorderConfig recorderConfig) {
        this.recorderConfig = recorderConfig;
    }

    @Override
    public String toString() {
        return "RtcConfig{headset=" + headsetPolicy + ", speaker=" + speakerPolicy + ", packetCombine=" + packetCombine
                + ", ns=" + nsEnabled + "/" + nsLevel + ", agc=" + agcEnabled + "}";
    }

    /**
     * Echo cancellation setting for one output route.
     */
    public static class PolicyEntry {
        private boolean aecmEnabled;
        private int aecmMode;

        public PolicyEntry(boolean aecmEnabled, int aecmMode) {
            this.aecmEnabled = aecmEnabled;
            this.aecmMode = aecmMode;
        }

        public boolean isAecmEnabled() {
            return aecmEnabled;
        }

        public void setAecmEnabled(boolean aecmEnabled) {
            this.aecmEnabled = aecmEnabled;
        }

        public int getAecmMode() {
            return aecmMode;
        }

        public void setAecmMode(int aecmMode) {
            this.aecmMode = aecmMode;
        }

        /**
         * Package-private so that only refresh() copies entries; other must not be null.
         */
        void copyFrom(PolicyEntry other) {
            this.aecmEnabled = other.aecmEnabled;
            this.aecmMode = other.aecmMode;
        }

        @Override
        public String toString() {
            return "{aecm=" + aecmEnabled + ", mode=" + aecmMode + "}";
        }
    }
}
