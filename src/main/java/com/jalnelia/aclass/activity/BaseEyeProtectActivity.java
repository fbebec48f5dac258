/*
 * Supplies the eye-protect colour resource to the base activity for every screen that extends this
 * class.
 */
package com.jalnelia.aclass.activity;

import com.luck.picture.lib.R;
import com.velnovio.framework.activity.BaseActivity;

public class BaseEyeProtectActivity extends BaseActivity {
    @Override
    public int eyeProtectColor() {
        return R.color.eye_protect;
    }
}
