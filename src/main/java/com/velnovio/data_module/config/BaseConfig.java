/*
 * Base for client configuration objects. Each instance owns its own feature and media flag groups,
 * component switches, a component registry and UI option holders, all created at construction.
 * Getters hand these out as live objects that callers change in place. Subclasses supply onInit
 * and onRelease and adjust flags in their constructors, which run after these field initializers.
 * applyDefaults then forces sharing and note settings on.
 */
package com.velnovio.data_module.config;

import com.velnovio.data_module.config.component.ComponentConfig;

public abstract class BaseConfig {
    /**
     * 功能开关
     */
    private FeatureToggles featureToggles = new FeatureToggles();

    /**
     * 具体组件
     */
    private ComponentHolder components = new ComponentHolder();

    /**
     * 组件注册
     */
    private ComponentConfig registry = new ComponentConfig();

    /**
     * 音频/视频 开关
     */
    private MediaToggles mediaToggles = new MediaToggles();


    public abstract void onInit();

    public abstract void onRelease();

    /**
     * Final, so no subclass can override it. If called after ClientConfig's constructor, it turns
     * share back on even though the constructor set it false.
     */
    public final void applyDefaults() {
        components.getShareConfig().enabled = true;
        registry.noteSetting.enabled = true;
    }

    public final ComponentHolder getComponents() {
        return this.components;
    }

    public final ComponentConfig getRegistry() {
        return this.registry;
    }

    private final UiConfig.Features featureConfig = new UiConfig.Features();

    private final UiConfig.Tools toolConfig = new UiConfig.Tools();

    private final UiConfig.Panels panelConfig = new UiConfig.Panels();

    private final UiConfig.ToolbarButtons toolsConfig = new UiConfig.ToolbarButtons();

    public final UiConfig.Features getFeatureConfig() {
        return this.featureConfig;
    }

    public final UiConfig.Tools getToolConfig() {
        return this.toolConfig;
    }

    public final UiConfig.Panels getPanelConfig() {
        return this.panelConfig;
    }

    public final UiConfig.ToolbarButtons getToolsConfig() {
        return this.toolsConfig;
    }

    public final MediaToggles getMediaToggles() {
        return this.mediaToggles;
    }

    public final FeatureToggles getFeatureToggles() {
        return this.featureToggles;
    }
}
