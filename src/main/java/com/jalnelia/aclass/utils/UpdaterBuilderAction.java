/*
 * A Kotlin Function1 adapter: it casts its argument to ResultBuilder, passes it to the updater's
 * handleResultBuilder and returns null.
 */
package com.jalnelia.aclass.utils;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class UpdaterBuilderAction implements Function1 {
    public final AppUpdater updater;

    public UpdaterBuilderAction(AppUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final Object invoke(Object arg) {
        updater.handleResultBuilder((ResultBuilder) arg);
        return null;
    }
}
