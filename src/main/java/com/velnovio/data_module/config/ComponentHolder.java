/*
 * Groups six component switches, each a BooleanFlag subclass held in its own field and created
 * with the holder. Getters return the same instance every time, so a write through one getter is
 * seen by every later reader.
 */
package com.velnovio.data_module.config;

import com.velnovio.data_module.config.component.BooleanFlag;

public final class ComponentHolder {
    private CameraConfig cameraConfig = new CameraConfig();
    private PlayerConfig playerConfig = new PlayerConfig();
    private ChatConfig chatConfig = new ChatConfig();
    private RecordConfig recordConfig = new RecordConfig();
    private ShareConfig shareConfig = new ShareConfig();
    private DeviceConfig2 deviceConfig = new DeviceConfig2();

    /**
     * These empty subclasses add nothing to BooleanFlag but give each component its own distinct
     * type.
     */
    public static final class CameraConfig extends BooleanFlag {
    }

    public static final class PlayerConfig extends BooleanFlag {
    }

    public static final class ChatConfig extends BooleanFlag {
    }

    public static final class RecordConfig extends BooleanFlag {
    }

    public static final class ShareConfig extends BooleanFlag {
    }

    public static final class DeviceConfig2 extends BooleanFlag {
    }

    /**
     * getDeviceConfig returns DeviceConfig2, not the API entity DeviceConfig.
     */
    public final DeviceConfig2 getDeviceConfig() {
        return this.deviceConfig;
    }

    public final PlayerConfig getPlayerConfig() {
        return this.playerConfig;
    }

    public final RecordConfig getRecordConfig() {
        return this.recordConfig;
    }

    public final CameraConfig getCameraConfig() {
        return this.cameraConfig;
    }

    public final ShareConfig getShareConfig() {
        return this.shareConfig;
    }

    public final ChatConfig getChatConfig() {
        return this.chatConfig;
    }
}
