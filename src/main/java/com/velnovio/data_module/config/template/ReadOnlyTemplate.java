/*
 * Preset enabling every feature except recording, plus the eraser and text tools; it never touches
 * the side panel, which keeps the value BaseConfig gives it.
 */
package com.velnovio.data_module.config.template;

import com.velnovio.data_module.config.BaseConfig;

public final class ReadOnlyTemplate extends BaseConfig {
    public ReadOnlyTemplate() {
        getFeatureConfig().getDisplayFeature().enabled = true;
        getFeatureConfig().getInteractFeature().enabled = true;
        getFeatureConfig().getMediaFeature().enabled = true;
        getFeatureConfig().getRecordFeature().enabled = false;
        getFeatureConfig().getFloatFeature().enabled = true;
        getFeatureConfig().getBaseFeature().enabled = true;
        getToolConfig().getEraserTool().enabled = true;
        getToolConfig().getTextTool().enabled = true;
    }

    /**
     * Empty hooks: init and release change no flags.
     */
    @Override
    public void onInit() {

    }

    @Override
    public void onRelease() {

    }
}
