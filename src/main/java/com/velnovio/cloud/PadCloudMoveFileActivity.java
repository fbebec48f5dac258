/*
 * An ARouter-routed activity that inherits all its behavior from PadSingleFragmentActivity and
 * implements CustomAdaptSize without adding members.
 */
package com.velnovio.cloud;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.activity.CustomAdaptSize;
import com.base.activity.PadSingleFragmentActivity;

@Route(path = "/cloud/activity/cloud_move_file_pad")
public class PadCloudMoveFileActivity extends PadSingleFragmentActivity implements CustomAdaptSize {

}
