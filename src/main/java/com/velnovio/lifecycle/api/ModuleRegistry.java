/*
 * Builds the list of service providers by creating each generated proxy class by name, through
 * LifecycleProxy.newInstance. A proxy that is absent or of the wrong type drops out silently, so
 * the list can be shorter than the array.
 */
package com.velnovio.lifecycle.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Index of the service-provider proxies the lifecycle processor generated. They are looked up by name so that a
 * module left out of the app is skipped.
 */
public class ModuleRegistry {

    /**
     * Ends with a dot so that names built from it are complete class names.
     */
    static final String PROXY_PACKAGE = "com.velnovio.lifecycle.apt.proxy.";

    static final String[] SERVICE_PROVIDERS = {
            PROXY_PACKAGE + "Pxx$$ServiceProvider594731183$$Proxy",
            PROXY_PACKAGE + "Pxx$$ServiceProvider1789458616$$Proxy",
            PROXY_PACKAGE + "Pxx$$ServiceProvider1189810252$$Proxy",
    };

    /**
     * Each call builds new instances and a new list, in array order; callers that need one shared
     * set must keep the result themselves.
     */
    public static List<ServiceProvider> getModules() {
        List<ServiceProvider> modules = new ArrayList<>();
        for (String name : SERVICE_PROVIDERS) {
            Object module = LifecycleProxy.newInstance(name);
            if (module instanceof ServiceProvider) {
                modules.add((ServiceProvider) module);
            }
        }
        return modules;
    }

    static void log(String msg) {
        // Warning level under the tag ModuleRegistry; it is used for every failure that
        // newInstance reports.
        Log.w("ModuleRegistry", msg);
    }
}
