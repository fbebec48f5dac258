/*
 * Registers eighteen service implementations keyed by interface class, all built by ProxyFactory
 * factory methods. A caller asks services() for the map and looks up an implementation by its
 * class. The keys come from several packages, including data_module account and user-info
 * interfaces and base course-session and callback types, so one lookup table covers them all.
 */
package com.velnovio.lifecycle.apt.proxy;

import com.base.common.ResultCallback;
import com.base.proxy.CourseSession;
import com.velnovio.data_module.api.AccountInfo;
import com.velnovio.data_module.api.UserInfoProvider;
import com.velnovio.lifecycle.api.ServiceProvider;
import com.velnovio.proxy.AppInfo;
import com.velnovio.proxy.FileNameProvider;
import com.velnovio.proxy.FileChooser;
import com.velnovio.proxy.HeaderConfig;
import com.velnovio.proxy.HostEnvironment;
import com.velnovio.proxy.ImageLoader;
import com.velnovio.proxy.Logger2;
import com.velnovio.proxy.Marker;
import com.velnovio.proxy.PreferenceStore;
import com.velnovio.proxy.ProgressTracker;
import com.velnovio.proxy.ResourceProvider;
import com.velnovio.proxy.ResourceResolver;
import com.velnovio.proxy.ShareLauncher;
import com.velnovio.proxy.UrlBuilder;
import com.jalnelia.aclass.ProxyFactory;

import java.util.HashMap;
import java.util.Map;

public class Pxx$$ServiceProvider1789458616$$Proxy implements ServiceProvider {

    /**
     * Kept as a field and returned directly, so every call to services() hands back this same map,
     * and any changes a caller makes remain in it.
     */
    Map<Class, Object> serviceMap = new HashMap<>();

    @Override
    public Map<Class, Object> services() {
        // Each call invokes every factory method again; put replaces the earlier value for a key,
        // so the map stays at eighteen entries instead of growing.
        serviceMap.put(PreferenceStore.class, ProxyFactory.createPreferenceStore());
        serviceMap.put(UserInfoProvider.class, ProxyFactory.createUserInfoProvider());
        serviceMap.put(ProgressTracker.class, ProxyFactory.createProgressTracker());
        serviceMap.put(AccountInfo.class, ProxyFactory.createAccountInfo());
        serviceMap.put(ShareLauncher.class, ProxyFactory.createShareLauncher());
        serviceMap.put(HostEnvironment.class, ProxyFactory.createHostEnvironment());
        serviceMap.put(Marker.class, ProxyFactory.createMarker());
        serviceMap.put(ResultCallback.class, ProxyFactory.createResultCallback());
        serviceMap.put(ImageLoader.class, ProxyFactory.createImageLoader());
        serviceMap.put(CourseSession.class, ProxyFactory.createCourseSession());
        serviceMap.put(AppInfo.class, ProxyFactory.createAppInfo());
        serviceMap.put(FileNameProvider.class, ProxyFactory.createFileNameProvider());
        serviceMap.put(ResourceProvider.class, ProxyFactory.createResourceProvider());
        serviceMap.put(UrlBuilder.class, ProxyFactory.createUrlBuilder());
        serviceMap.put(Logger2.class, ProxyFactory.createLogger2());
        serviceMap.put(ResourceResolver.class, ProxyFactory.createResourceResolver());
        serviceMap.put(HeaderConfig.class, ProxyFactory.createHeaderConfig());
        serviceMap.put(FileChooser.class, ProxyFactory.createFileChooser());

        return serviceMap;
    }
}
