/*
 * A Kotlin Function1 adapter: it casts its argument to VersionCheck, passes it to the updater's
 * handleVersionCheck and returns null.
 */
package com.jalnelia.aclass.utils;

import com.velnovio.data_module.enitiy.VersionCheck;

import kotlin.jvm.functions.Function1;

public final class VersionCheckAction implements Function1 {
    public final AppUpdater updater;

    public VersionCheckAction(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final Object invoke(Object arg) {
        updater.handleVersionCheck((VersionCheck) arg);
        return null;
    }
}
