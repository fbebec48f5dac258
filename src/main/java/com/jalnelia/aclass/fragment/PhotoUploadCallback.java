/*
 * Adapts a Kotlin one-argument function to MineFragment: each call casts its argument to
 * PhotoUpload, forwards it to onPhotoUploaded, and returns null.
 */
package com.jalnelia.aclass.fragment;

import com.velnovio.data_module.enitiy.PhotoUpload;

import kotlin.jvm.functions.Function1;

public final class PhotoUploadCallback implements Function1 {
    public final MineFragment mineFragment;

    public PhotoUploadCallback(MineFragment mineFragment) {
        this.mineFragment = mineFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        this.mineFragment.onPhotoUploaded((PhotoUpload) obj);
        return null;
    }
}
