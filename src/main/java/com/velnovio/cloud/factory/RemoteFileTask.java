/*
 * Shows the file's transcode result message as text through the share launcher; the factory picks
 * this task for transcode status 3.
 */
package com.velnovio.cloud.factory;

import android.content.Context;

import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.proxy.ServiceLocator;
import com.velnovio.proxy.ShareLauncher;

public final class RemoteFileTask  extends BaseFileTask{

    public RemoteFileTask(Context context, CloudDiverFile file){
        super(context,file);
    }
    @Override
    public void execute() {
        ShareLauncher l = ServiceLocator.getShareLauncher();
        Context c = getContext();
        CloudDiverFile f = getFile();
        // A null file passes null as the text instead of failing here.
        l.launchText(c,f!=null? f.getTransResultMsg():null,0);
    }
}
