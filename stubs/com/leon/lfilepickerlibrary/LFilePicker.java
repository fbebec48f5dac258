// Stand-in for LFilePicker's com.leon.lfilepickerlibrary.LFilePicker (library not served): the builder that opens
// the file picker screen (ui.LFilePickerActivity), with the members the app calls. The picked files come back in
// the result intent's "paths" string list.
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

import java.util.concurrent.atomic.AtomicInteger;

public class LFilePicker {

    private static final AtomicInteger nextKey = new AtomicInteger();

    private Activity activity;
    private Fragment fragment;
    private String title;
    private int requestCode;
    private String startPath;
    private boolean mutilyMode = true;
    private int maxNum = Integer.MAX_VALUE;

    public LFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public LFilePicker withSupportFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public LFilePicker withTitle(String title) {
        this.title = title;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public LFilePicker withStartPath(String startPath) {
        this.startPath = startPath;
        return this;
    }

    public LFilePicker withMutilyMode(boolean mutilyMode) {
        this.mutilyMode = mutilyMode;
        return this;
    }

    public LFilePicker withMaxNum(int maxNum) {
        this.maxNum = maxNum;
        return this;
    }

    private Intent buildIntent(Activity host) {
        Intent intent = new Intent(host, LFilePickerActivity.class);
        intent.putExtra(LFilePickerActivity.EXTRA_TITLE, title);
        intent.putExtra(LFilePickerActivity.EXTRA_START_PATH, startPath);
        intent.putExtra(LFilePickerActivity.EXTRA_MUTILY_MODE, mutilyMode);
        intent.putExtra(LFilePickerActivity.EXTRA_MAX_NUM, maxNum);
        return intent;
    }

    private Activity host() {
        return fragment != null ? fragment.requireActivity() : activity;
    }

    /** Opens the picker; the result arrives in the host's onActivityResult with the request code. */
    public void start() {
        // With neither an activity nor a fragment set, nothing opens here, whereas LFilePicker
        // throws a RuntimeException.
        if (fragment != null) {
            fragment.startActivityForResult(buildIntent(fragment.requireActivity()), requestCode);
        } else if (activity != null) {
            activity.startActivityForResult(buildIntent(activity), requestCode);
        }
    }

    /** Opens the picker and hands its result to the callback once. */
    public void forResult(ActivityResultCallback<ActivityResult> callback) {
        Activity host = host();
        if (!(host instanceof ComponentActivity)) {
            start();
            return;
        }
        ActivityResultRegistry registry = ((ComponentActivity) host).getActivityResultRegistry();
        ActivityResultLauncher<Intent>[] holder = new ActivityResultLauncher[1];
        holder[0] = registry.register("lfilepicker_" + nextKey.incrementAndGet(),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    holder[0].unregister();
                    if (callback != null) {
                        callback.onActivityResult(result);
                    }
                });
        holder[0].launch(buildIntent(host));
    }
}
