/*
 * Kotlin function adapter handed to getUploadFileInfo; it casts the result to ResultBuilder and
 * passes it, with the stored file, to the dialog's onFileUploaded.
 */
package com.velnovio.cloud.fragment;

import com.velnovio.data_module.ResultBuilder;

import java.io.File;

import kotlin.jvm.functions.Function1;

public final class UploadResultCallback implements Function1 {
    public final UploadProgressDialog dialog;
    public final File file;

    public UploadResultCallback(UploadProgressDialog dialog, File file){
        this.dialog = dialog;
        this.file =  file;
    }

    @Override
    public final Object invoke(Object result){
        dialog.onFileUploaded(file, (ResultBuilder)result);
        return null;
    }
}
