/*
 * Shows the privacy dialog only on a fresh start and routes on to the startup screen from the
 * dialog's dismiss callback.
 */
package com.jalnelia.aclass.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.utils.ActionCallback;
import com.jalnelia.aclass.fragment.PrivacyDialogFragment;

/**
 * Shows the privacy agreement dialog. Agreeing goes on to the startup screen; the dialog closes this
 * screen either way (disagreeing exits the app).
 */
@Route(path = "/pxx/activity/PrivacyActivity")
public class PrivacyActivity extends BaseEyeProtectActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the FragmentManager restores the dialog that was shown, so a second one
        // is not created.
        if (savedInstanceState != null) {
            return;
        }
        PrivacyDialogFragment dialog = new PrivacyDialogFragment();
        dialog.setDismissCallback(new ActionCallback() {
            @Override
            public void call() {
                // Runs when the dialog is dismissed; it is the only route from this screen to
                // startup.
                ARouter.getInstance().build("/pxx/activity/StartupActivity").navigation();
            }
        });
        dialog.showPrivacyDialog(getSupportFragmentManager());
    }
}
