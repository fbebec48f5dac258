/*
 * Most restricted preset: only the display and base features and the pointer tool stay on, while
 * every other listed feature, every other tool and the side panel are off.
 */
package com.velnovio.data_module.config.template;

import com.velnovio.data_module.config.BaseConfig;

public final class MinimalTemplate extends BaseConfig {
    public MinimalTemplate() {
        getFeatureConfig().getDisplayFeature().enabled = true;
        getFeatureConfig().getInteractFeature().enabled = false;
        getFeatureConfig().getMediaFeature().enabled = false;
        getFeatureConfig().getRecordFeature().enabled = false;
        getFeatureConfig().getFloatFeature().enabled = false;
        getFeatureConfig().getBaseFeature().enabled = true;
        getToolConfig().getTextTool().enabled = false;
        getToolConfig().getPointerTool().enabled = true;
        getToolConfig().getEraserTool().enabled = false;
        getToolConfig().getPenTool().enabled = false;
        getToolConfig().getClearTool().enabled = false;
        getToolConfig().getShapeTool().enabled = false;
        getPanelConfig().getSidePanel().enabled = false;
    }
    /**
     * Both lifecycle hooks are empty, so init and release leave the flags exactly as the
     * constructor set them.
     */
    @Override
    public void onInit() {}
    @Override
    public void onRelease() {}
}
