/*
 * Holds six independent feature flags, each a separate BooleanFlag created with the object, so
 * flipping one never affects another.
 */
package com.velnovio.data_module.config;

import com.velnovio.data_module.config.component.BooleanFlag;

public final class FeatureToggles {
    private BooleanFlag voiceToggle = new BooleanFlag();

    private BooleanFlag videoToggle = new BooleanFlag();

    private BooleanFlag screenShareToggle = new BooleanFlag();

    private BooleanFlag whiteboardToggle = new BooleanFlag();

    private BooleanFlag chatToggle = new BooleanFlag();

    private BooleanFlag handRaiseToggle = new BooleanFlag();

    /**
     * Getters return the live flag, not a copy. ClientConfig writes through getVideoToggle and
     * getChatToggle to switch those features off.
     */
    public final BooleanFlag getScreenShareToggle() {
        return this.screenShareToggle;
    }

    public final BooleanFlag getVideoToggle() {
        return this.videoToggle;
    }

    public final BooleanFlag getHandRaiseToggle() {
        return this.handRaiseToggle;
    }

    public final BooleanFlag getChatToggle() {
        return this.chatToggle;
    }

    public final BooleanFlag getVoiceToggle() {
        return this.voiceToggle;
    }

    public final BooleanFlag getWhiteboardToggle() {
        return this.whiteboardToggle;
    }
}
