/*
 * Hides the debug menu on one screen, matched by class name.
 */
package com.jalnelia.aclass.debug;

import com.lei.core.IgnoreProvider;

/**
 * The debug menu is not shown on the startup (splash) screen.
 */
public class IgnorePageProviderImp implements IgnoreProvider {
    @Override
    public boolean isIgnored(Class<?> page) {
        // An exact name match, so subclasses such as PadStartupActivity are not ignored.
        return "com.jalnelia.aclass.activity.StartupActivity".equals(page.getName());
    }
}
