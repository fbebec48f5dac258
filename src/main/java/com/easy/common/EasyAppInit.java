/*
 * The static context is set by attach, falling back to the given context when its application
 * context is null, and is shared by all instances; appInit always returns 0, putting this
 * initializer at position 0.
 */
package com.easy.common;

import android.content.Context;

/**
 * The common module's initializer, run through its generated Pxx$$EasyAppInit$$Proxy: keeps the application
 * context for the module. appInit returns its order among the initializers.
 */
public class EasyAppInit {

    private static Context sContext;

    public void attach(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public int appInit() {
        return 0;
    }
}
