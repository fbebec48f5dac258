/*
 * Holds four media flags as separate BooleanFlag instances. getMicToggle returns the live mic
 * flag, which ClientConfig switches off.
 */
package com.velnovio.data_module.config;

import com.velnovio.data_module.config.component.BooleanFlag;

public final class MediaToggles {
    private BooleanFlag micToggle = new BooleanFlag();

    private BooleanFlag cameraToggle = new BooleanFlag();

    private BooleanFlag speakerToggle = new BooleanFlag();

    private BooleanFlag recordToggle = new BooleanFlag();

    public final BooleanFlag getMicToggle() {
        return this.micToggle;
    }
}
