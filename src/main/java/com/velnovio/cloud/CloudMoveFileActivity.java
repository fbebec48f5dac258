package com.velnovio.cloud;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.activity.SingleFragmentActivity;

/**
 * Phone host of the move-target picker, opened by this route path with the picker's route under
 * "fragmentId" and its arguments under "arguments". All behaviour comes from SingleFragmentActivity.
 */
@Route(path = "/cloud/activity/cloud_move_file")
public class CloudMoveFileActivity extends SingleFragmentActivity {

}
