/*
 * Contract for picking images or files from a Context or a Fragment, with each result delivered to
 * an ActivityResult callback. The result Intent is then turned into content Uris with getUris or
 * into file paths with getPaths, and isAccepted checks a file type string.
 */
package com.velnovio.proxy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.Fragment;

public interface FileChooser {
    void pickImageFromFragment(Fragment fragment,ActivityResultCallback<ActivityResult> cb);

    void pickImage(Context ctx,ActivityResultCallback<ActivityResult> cb);
    void chooseFile(Context ctx, int requestCode, boolean flag,ActivityResultCallback<ActivityResult> cb);

    Uri[] getUris(Context ctx, Intent data);

    String[] getPaths(Context ctx, Intent data);

    void chooseFileFromFragment(Fragment fragment, int requestCode, boolean flag,ActivityResultCallback<ActivityResult> cb);

    boolean isAccepted(String fileType);
}
