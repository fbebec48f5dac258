/*
 * Supplies a one-entry service map that binds DebugLogger to the instance from
 * SdkAppLike.createDebugLogger; each services() call replaces that entry in the same returned map.
 */
package com.velnovio.lifecycle.apt.proxy;

import com.SdkAppLike;
import com.velnovio.lifecycle.api.ServiceProvider;
import com.velnovio.proxy.DebugLogger;

import java.util.HashMap;
import java.util.Map;

public class Pxx$$ServiceProvider1189810252$$Proxy implements ServiceProvider {

    Map<Class, Object> serviceMap = new HashMap<>();

    @Override
    public Map<Class, Object> services() {
        serviceMap.put(DebugLogger.class, SdkAppLike.createDebugLogger());

        return serviceMap;
    }
}
