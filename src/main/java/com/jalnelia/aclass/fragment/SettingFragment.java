/*
 * Settings screen with a back button, a logout button and an unregister button. Logout asks for
 * confirmation through a dialog, and unregister opens the account cancellation route; both buttons
 * use DebouncedClickListener.
 */
package com.jalnelia.aclass.fragment;

import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.common.extensions.ArouterExtensions;
import com.base.view.MessageDialog;
import com.luck.picture.lib.R;
import com.velnovio.proxy.ServiceLocator;
import com.jalnelia.aclass.utils.DebouncedClickListener;

@Route(path = "/pxx/SETTING")
public class SettingFragment extends BaseWebFragment {

    /**
     * Confirming resets the progress tracker before the dialog is dismissed and the host activity
     * is finished.
     */
    private void showLogoutDialog() {
        final MessageDialog dialog = new MessageDialog(activity, R.style.CommonDialog);
        dialog.setTitleText(getString(R.string.str_logout_sure));
        dialog.setImmersive(false);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLocator.getProgressTracker().reset();
                dialog.dismiss();
                getActivity().finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.common_title)).setText(getResources().getString(R.string.str_setting));
        view.findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity4.finish();
            }
        });
        view.findViewById(R.id.login_out).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                showLogoutDialog();
            }
        });
        view.findViewById(R.id.btn_unregister).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                ArouterExtensions.navigate(ARouter.getInstance(), activity4, "/pxx/CANCELLED_ACCOUNT");
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_setting;
    }
}
