/*
 * Supplies four services keyed by interface class, each built by a ServiceLocator factory method:
 * server selection, build info, app folder config and feature toggle. services() refills and
 * returns the same field map on every call, replacing each previous entry.
 */
package com.velnovio.lifecycle.apt.proxy;

import com.velnovio.lifecycle.api.ServiceProvider;
import com.velnovio.proxy.AppFolderConfig;
import com.velnovio.proxy.BuildInfo;
import com.velnovio.proxy.FeatureToggle;
import com.velnovio.proxy.ServerSelector;
import com.velnovio.proxy.ServiceLocator;

import java.util.HashMap;
import java.util.Map;

public class Pxx$$ServiceProvider594731183$$Proxy implements ServiceProvider {

    Map<Class, Object> serviceMap = new HashMap<>();

    @Override
    public Map<Class, Object> services() {
        serviceMap.put(ServerSelector.class, ServiceLocator.createServerSelector());
        serviceMap.put(BuildInfo.class, ServiceLocator.createBuildInfo());
        serviceMap.put(AppFolderConfig.class, ServiceLocator.createAppFolderConfig());
        serviceMap.put(FeatureToggle.class, ServiceLocator.createFeatureToggle());

        return serviceMap;
    }
}
