/*
 * Static getters only forward to ServiceLocator and add no state. getMockBaseUrl and
 * isReducedBrandList are instance methods, so a caller needs an AppConfig object for them.
 */
package com.velnovio.proxy;

/**
 * Entry point to the same registry as ServiceLocator, under the names its callers use.
 */
public class AppConfig {

    public static <T> T getConfig(Class<T> api) {
        // Same lookup as ServiceLocator.getService; whatever it returns for an unregistered
        // interface comes back unchanged.
        return ServiceLocator.getService(api);
    }

    public static boolean isFeatureOff() {
        return ServiceLocator.isFeatureOff();
    }

    /**
     * isActive() is the large-screen (HD) layout.
     */
    public static FeatureToggle getAppUtils() {
        return ServiceLocator.getFeatureToggle();
    }

    public static ImageLoader getImageLoader() {
        return ServiceLocator.getImageLoader();
    }

    public static HostEnvironment app() {
        return ServiceLocator.getHostEnvironment();
    }

    /**
     * Base URL of the mock API server (preference "mock_base_url", ending in "/"); "" when not set.
     */
    public String getMockBaseUrl() {
        PreferenceStore store = ServiceLocator.getPreferenceStore();
        // A missing store and a missing key both become null here, and both end as "" below.
        String url = store == null ? null : store.getString("mock_base_url");
        return url == null ? "" : url;
    }

    /**
     * Whether the parent-monitor page lists only its first two brands; no setting reduces it.
     */
    public boolean isReducedBrandList() {
        // Constant false, so the brand list is never reduced through this method.
        return false;
    }

    /**
     * The API's app id (sent as ci-appid) and base URL.
     */
    public static ApiConfig api() {
        // A new ApiConfig on every call; the key "CI_APP_ID" is only resolved when getAppId runs.
        return new ApiConfig("CI_APP_ID");
    }
}
