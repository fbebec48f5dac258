/*
 * Kotlin function adapter set as a ResultBuilder's success handler; it forwards the result to the
 * dialog's onUploadComplete and returns null.
 */
package com.velnovio.cloud.fragment;

import kotlin.jvm.functions.Function1;

public final class UploadCompleteCallback implements Function1 {

    public final UploadProgressDialog dialog;

    public UploadCompleteCallback(UploadProgressDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object result){
        dialog.onUploadComplete(result);
        return null;
    }

}
