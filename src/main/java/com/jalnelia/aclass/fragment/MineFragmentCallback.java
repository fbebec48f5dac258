/*
 * Adapts a one-argument Kotlin function to MineFragment: invoke casts its argument to
 * ResultBuilder, passes it to onUploadResult and returns null.
 */
package com.jalnelia.aclass.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class MineFragmentCallback implements Function1 {
    public final MineFragment fragment;

    public MineFragmentCallback(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object p) {
        fragment.onUploadResult((ResultBuilder) p);
        return null;
    }
}
