/*
 * Configuration preset that turns on every feature except the floating one, enables the eraser but
 * not the text tool, and starts with the side panel closed; onInit then switches the side panel,
 * float feature and note setting on, and onRelease switches the panel and note setting off again.
 */
package com.velnovio.data_module.config.template;

import com.velnovio.data_module.config.BaseConfig;

public final class DefaultTemplate extends BaseConfig {
    /**
     * These writes run after the BaseConfig constructor, so they override whatever defaults it
     * sets.
     */
    public DefaultTemplate() {
        getFeatureConfig().getDisplayFeature().enabled = true;
        getFeatureConfig().getInteractFeature().enabled = true;
        getFeatureConfig().getMediaFeature().enabled = true;
        getFeatureConfig().getRecordFeature().enabled = true;
        getFeatureConfig().getFloatFeature().enabled = false;
        getFeatureConfig().getBaseFeature().enabled = true;
        getToolConfig().getEraserTool().enabled = true;
        getToolConfig().getTextTool().enabled = false;
        getPanelConfig().getSidePanel().enabled = false;
    }

    @Override
    public void onInit() {
        getPanelConfig().getSidePanel().enabled = true;
        getFeatureConfig().getFloatFeature().enabled=true;
        getRegistry().noteSetting.enabled=true;
    }

    @Override
    public void onRelease() {
        getPanelConfig().getSidePanel().enabled = false;
        getFeatureConfig().getFloatFeature().enabled=true;
        getRegistry().noteSetting.enabled=false;
    }
}
