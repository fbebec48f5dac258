/*
 * Holds the context and cloud file each file task is built with and exposes them through final
 * getters, so subclasses can read them but cannot replace them.
 */
package com.velnovio.cloud.factory;

import android.content.Context;

import com.velnovio.data_module.enitiy.CloudDiverFile;

public abstract class BaseFileTask  implements FileTask{

    private Context context;
    private CloudDiverFile file;
    public BaseFileTask(Context context, CloudDiverFile file){
        this.context = context;
        this.file = file;
    }


    public final Context getContext() {
        return context;
    }

    public final CloudDiverFile getFile() {
        return file;
    }

}
