/*
 * Adapts SmsLoginActivity.onResultBuilt to a Kotlin Function1 passed to observeState; invoke casts
 * its argument to ResultBuilder, so any other type throws ClassCastException.
 */
package com.velnovio.login.activity;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class ResultBuilderCallback implements Function1 {

    public final SmsLoginActivity activity;

    public ResultBuilderCallback(SmsLoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object builder) {
        return this.activity.onResultBuilt((ResultBuilder) builder);
    }
}
