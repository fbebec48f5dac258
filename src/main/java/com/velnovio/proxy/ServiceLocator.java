/*
 * Central static registry that maps interface classes to their implementations and hands them out
 * through typed getters. Modules fill it in initServices, or single entries are added with
 * register. Most getters then read the shared map, and for any interface not registered they log
 * an error and return null. A few accessors skip the map and build a new object on each call, and
 * the create methods construct implementations without registering them.
 */
package com.velnovio.proxy;

import android.content.Context;
import android.util.Log;

import com.velnovio.lifecycle.api.ModuleRegistry;
import com.velnovio.lifecycle.api.ServiceProvider;

import java.util.HashMap;
import java.util.Map;

public class ServiceLocator {

    /**
     * Shared by every getter; a later put for the same class replaces the earlier implementation.
     */
    public static Map<Class,Object> registry= new HashMap<>();

    /**
     * Each create method returns a new instance on every call and leaves registry unchanged.
     */
    public static CoreService createCoreService() {
        return new com.velnovio.impl.CoreServiceImpl();
    }

    public static FeatureToggle createFeatureToggle() {
        return new com.velnovio.impl.FeatureToggleImpl();
    }

    public static AppFolderConfig createAppFolderConfig() {
        return new com.velnovio.impl.AppFolderConfigImpl();
    }

    public static BuildInfo createBuildInfo() {
        return new com.velnovio.impl.BuildInfoImpl();
    }

    public static ServerSelector createServerSelector() {
        return new com.velnovio.impl.ServerSelectorImpl();
    }


    /**
     * The generic signature ties impl to api at compile time, which is what makes the unchecked
     * cast in getService return the registered type.
     */
    public static <T> void register(Class<T> api, T impl) {
        registry.put(api, impl);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> api) {
        T service = (T) registry.get(api);
        // A missing service is logged with the interface name and null is returned, so callers
        // must handle null.
        if (service == null) {
            Log.e("AppConfig", api.getName() + " not found");
        }
        return service;
    }

    public static ResourceProvider getResourceProvider() {
        return ServiceLocator.getService(ResourceProvider.class);
    }
    public static ImageLoader getImageLoader() {
        return ServiceLocator.getService(ImageLoader.class);
    }

    public static FeatureToggle getFeatureToggle() {
        return ServiceLocator.getService(FeatureToggle.class);
    }
    public static UrlBuilder getUrlBuilder() {
        return ServiceLocator.getService(UrlBuilder.class);
    }

    public static BuildInfo getBuildInfo() {
        return ServiceLocator.getService(BuildInfo.class);
    }

    /**
     * Not backed by the registry: every call returns a new DeviceInfoImpl.
     */
    public static DeviceInfo getDeviceInfo() {
        return new com.velnovio.impl.DeviceInfoImpl();
    }

    public static EnvConfig getEnvConfig() {
        // EnvConfig is served by a method reference to ServerUrls::getEnvName, created per call
        // rather than looked up.
        return com.jalnelia.aclass.http.ServerUrls::getEnvName;
    }

    public static PlaybackService getPlaybackService() {
        return ServiceLocator.getService(PlaybackService.class);
    }

    public static AppInfo getAppInfo() {
        return ServiceLocator.getService(AppInfo.class);
    }

    public static Logger2 getLogger() {
        return ServiceLocator.getService(Logger2.class);
    }

    public static boolean isFeatureOff() {
        // Returns false regardless of any state.
        return false;
    }

    public static PreferenceStore getPreferenceStore() {
        return ServiceLocator.getService(PreferenceStore.class);
    }

    public static ResourceResolver getResourceResolver() {
        return ServiceLocator.getService(ResourceResolver.class);
    }

    public static ShareLauncher getShareLauncher() {
        return ServiceLocator.getService(ShareLauncher.class);
    }

    public static CoreService getCoreService() {
        return ServiceLocator.getService(CoreService.class);
    }

    public static ProgressTracker getProgressTracker() {
        return ServiceLocator.getService(ProgressTracker.class);
    }

    public static HostEnvironment getHostEnvironment() {
        return ServiceLocator.getService(HostEnvironment.class);
    }

    public static ExtensionService getExtensionService() {
        return ServiceLocator.getService(ExtensionService.class);
    }

    public static DebugLogger getDebugLogger() {
        return ServiceLocator.getService(DebugLogger.class);
    }

    public static ServerSelector getServerSelector() {
        return ServiceLocator.getService(ServerSelector.class);
    }

    public static AppConfig getAppConfig() {
        // Returns a new AppConfig on each call rather than a registered one.
        return new AppConfig();
    }

    /**
     * The crash reporter's (Bugly) app id.
     */
    public static ApiConfig getBuglyConfig() {
        return new ApiConfig("BUGLY_APPID");
    }

    public static void initServices(Context appContext) {
        // Modules are merged in the order ModuleRegistry returns them; when two supply the same
        // interface, the later one wins.
        for (ServiceProvider module : ModuleRegistry.getModules()) {
            registry.putAll(module.services());
        }
    }
}
