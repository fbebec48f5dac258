/*
 * Picks a file task for a cloud file from its resource type and transcode status, using one shared
 * instance whose constructor is private.
 */
package com.velnovio.cloud.factory;

import android.content.Context;

import com.velnovio.data_module.enitiy.CloudDiverFile;

public final class FileTaskFactory {

    public static final  FileTaskFactory instance = new FileTaskFactory();

    private FileTaskFactory(){

    }


    public final FileTask createTask(Context context, CloudDiverFile file){


            // Checked first, so status 3 wins over any resource type; for example, a type 4 file
            // with status 3 gets a RemoteFileTask, not a PreviewOpener.
            if (file !=null && file.getTransStatus()==3){  //转码失败
                return new RemoteFileTask(context,file);
            }
           // Types 4 and 3 reach their openers only with status 2 or 0; for example, type 4 with
           // status 1 falls through to DefaultFileTask.
           if((file !=null && file.getResourceType() == 8)
                   || (file !=null && file.getResourceType() == 5)
                   || (file !=null && file.getResourceType() == 6)
                   ||(file !=null && file.getResourceType() == 4 && (file.getTransStatus()==2 || file.getTransStatus()==0))){
               return new PreviewOpener(context,file);
           } else if((file !=null && file.getResourceType() ==2)||
                (file !=null && file.getResourceType() == 3 && (file.getTransStatus()==2 || file.getTransStatus()==0))
        ){ //转码之后的pdf 预览直接打开
                return new PdfPreviewOpener(context,file);
           } else if(file !=null && file.getResourceType() == 9){
               return new H5PageOpener(context,file);
           }
            else {
               return new DefaultFileTask(context,file);
           }

    }
}
