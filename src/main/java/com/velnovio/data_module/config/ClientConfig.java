/*
 * Client setup that enables camera, player and device components at construction, and disables
 * chat, record, share, the video and chat features and the mic. The init and release hooks do
 * nothing.
 */
package com.velnovio.data_module.config;

public final class ClientConfig extends BaseConfig {
    public ClientConfig() {
        getComponents().getCameraConfig().enabled = true;
        getComponents().getPlayerConfig().enabled = true;
        getComponents().getChatConfig().enabled = false;
        getComponents().getRecordConfig().enabled = false;
        getComponents().getShareConfig().enabled = false;
        getComponents().getDeviceConfig().enabled = true;
        getFeatureToggles().getVideoToggle().enabled = false;
        getFeatureToggles().getChatToggle().enabled = false;
        getMediaToggles().getMicToggle().enabled = false;
    }

    @Override
    public void onInit() {

    }

    @Override
    public void onRelease() {

    }
}
