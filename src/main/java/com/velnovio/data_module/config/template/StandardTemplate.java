/*
 * Preset like DefaultTemplate but with media and the eraser tool off: display, interaction,
 * recording and base are on, while floating, the text tool and the side panel start off. onInit
 * switches the side panel, float feature and note setting on; onRelease switches the panel and
 * note setting off.
 */
package com.velnovio.data_module.config.template;

import com.velnovio.data_module.config.BaseConfig;

public final class StandardTemplate extends BaseConfig {
    /**
     * Runs after the BaseConfig constructor, so these values replace its defaults.
     */
    public StandardTemplate() {
        getFeatureConfig().getDisplayFeature().enabled = true;
        getFeatureConfig().getInteractFeature().enabled = true;
        getFeatureConfig().getMediaFeature().enabled = false;
        getFeatureConfig().getRecordFeature().enabled = true;
        getFeatureConfig().getFloatFeature().enabled = false;
        getFeatureConfig().getBaseFeature().enabled = true;
        getToolConfig().getEraserTool().enabled = false;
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
