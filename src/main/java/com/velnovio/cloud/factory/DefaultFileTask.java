/*
 * Fallback task that ignores the file and only shows the unsupported-file message through the
 * share launcher.
 */
package com.velnovio.cloud.factory;

import android.content.Context;

import com.velnovio.cloud.CloudStrings;
import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.proxy.ServiceLocator;
import com.velnovio.proxy.ShareLauncher;

public final class DefaultFileTask  extends BaseFileTask{

    public DefaultFileTask(Context context, CloudDiverFile file){
        super(context,file);
    }
    /**
     * Works even when the factory was handed a null file, since the file is never read here.
     */
    @Override
    public void execute() {
        ShareLauncher l = ServiceLocator.getShareLauncher();
        Context c = getContext();
        l.launchTextRes(c, CloudStrings.unsupportedFile,0);
    }
}
