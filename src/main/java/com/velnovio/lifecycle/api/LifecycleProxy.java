/*
 * install creates each named class by reflection through newInstance, which ModuleRegistry also
 * uses. AppInit objects are attached to the application and run at once, in array order.
 * AppLifecycle objects are collected first, sorted by priority and only then given onCreate, so
 * every initializer has finished before any hook runs. A class that is missing, cannot be built or
 * has the wrong type is skipped; only the first two cases are logged.
 */
package com.velnovio.lifecycle.api;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs the generated AppInit proxies and the modules' AppLifecycle hooks against the application.
 */
public class LifecycleProxy {

    /**
     * Fully qualified names; the proxy package constant already ends with a dot, so the class name
     * is appended directly.
     */
    static final String[] APP_INITS = {
            ModuleRegistry.PROXY_PACKAGE + "Pxx$$EasyAppInit$$Proxy",
    };

    static final String[] APP_LIFECYCLES = {
            "com.artifex.mupdf.pdf.MuPdf191AppLike",
    };

    public static void install(Application application) {
        for (String name : APP_INITS) {
            Object init = newInstance(name);
            // A null result or an object of another type fails instanceof and is skipped without
            // any log of its own.
            if (init instanceof AppInit) {
                ((AppInit) init).attach(application);
                ((AppInit) init).appInit();
            }
        }
        // Collected before any onCreate call, so sorting can see every hook's priority first.
        List<AppLifecycle> lifecycles = new ArrayList<>();
        for (String name : APP_LIFECYCLES) {
            Object lifecycle = newInstance(name);
            if (lifecycle instanceof AppLifecycle) {
                lifecycles.add((AppLifecycle) lifecycle);
            }
        }
        // Collections.sort is stable: priorities 5, 1 and 1 run as the first 1, then the second 1,
        // then 5.
        Collections.sort(lifecycles, (a, b) -> Integer.compare(a.getPriority(), b.getPriority()));
        for (AppLifecycle lifecycle : lifecycles) {
            lifecycle.onCreate(application);
        }
    }

    /**
     * getDeclaredConstructor finds the no-argument constructor whatever its access; a missing
     * constructor, a refused access or a constructor that throws all end in the
     * ReflectiveOperationException branch.
     */
    static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            // A missing class is expected when a module is left out of the app, so it gets its own
            // short warning.
            ModuleRegistry.log(className + " not in this app");
        } catch (ReflectiveOperationException e) {
            ModuleRegistry.log(className + " could not be created: " + e);
        }
        // Callers rely on null here and filter it out with instanceof.
        return null;
    }
}
