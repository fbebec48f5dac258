/*
 * Reuses the whole upload flow of CloudFileUploadNewActivity under its own route. It adds only the
 * CustomAdaptSize answers that give the screen its design size.
 */
package com.velnovio.cloud;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.activity.CustomAdaptSize;

/**
 * The HD (pad) twin of CloudFileUploadNewActivity, reached through the "ForHD" route that the path
 * replace service picks in HD mode; it only names its design size.
 */
@Route(path = "/cloud/activityCloudFileUploadActivityForHD")
public class PadCloudFileUploadActivity extends CloudFileUploadNewActivity implements CustomAdaptSize {

    @Override
    public float getScreenSizeInDp() {
        // 768 dp is the design size the layout is scaled against. isScreenBaseOnWidth decides
        // which screen dimension it is matched to.
        return 768;
    }

    @Override
    public boolean isScreenBaseOnWidth() {
        // False means the design size applies to screen height.
        return false;
    }
}
