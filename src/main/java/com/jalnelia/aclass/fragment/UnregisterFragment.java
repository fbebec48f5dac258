/*
 * Drives account cancellation: the user ticks the agreement checkbox, taps the unregister button
 * and confirms a dialog, and only then is MineViewModel.cancellation called. onPostInit observes
 * the view model's cancellation result, and UnregisterResultCallback hands each ResultBuilder to
 * bindUnregisterResult, which attaches success and failure handlers. On success the UI thread
 * hides the failure notice, stores "0" under user_account, shows a toast, sends a TokenInvalid
 * broadcast and finishes the activity. On failure, code 85 shows the failure notice and any other
 * code hides it.
 */
package com.jalnelia.aclass.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.activity.SingleFragmentActivity;
import com.base.view.MessageDialog;
import com.luck.picture.lib.R;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.data_module.api.UserInfoProvider;
import com.velnovio.proxy.ServiceLocator;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.utils.AppEnvironment;
import com.jalnelia.aclass.utils.DebouncedClickListener;
import com.jalnelia.aclass.utils.ToastUtils;
import com.jalnelia.aclass.view_model.MineViewModel;

import kotlin.jvm.functions.Function3;
import kotlin.Unit;

@Route(path = "/pxx/CANCELLED_ACCOUNT")
public class UnregisterFragment extends ActivityAwareFragment<MineViewModel, ViewDataBinding> {
    private MessageDialog confirmDialog;
    private View unregisterFailedView;
    private View unregisterButton;
    private CheckBox agreeCheckBox;
    private View agreementView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_unregister;
    }

    /**
     * Posts the view work with runOnUiThread so it runs on the main thread whatever thread
     * delivers the result; returns null where a Unit is expected.
     */
    private Unit handleUnregisterSuccess(Object r) {
        getActivity2().runOnUiThread(() -> finishAfterUnregister());
        return null;
    }

    /**
     * Public entry for UnregisterSuccessCallback; the result object is not read.
     */
    public Unit onUnregisterSuccess(Object r) {
        handleUnregisterSuccess(r);
        return null;
    }

    private void finishAfterUnregister() {
        unregisterFailedView.setVisibility(View.INVISIBLE);

        // Same key and value that PrivacyDialogFragment stores when the user agrees.
        YKApplication.getInstance().putString("user_account", "0");

        ToastUtils.showToastResIdWithDuration(getActivity2(), R.string.str_unregister_ok, Toast.LENGTH_SHORT);

        // 发送令牌失效广播
        Intent intent = new Intent();
        intent.setAction("TokenInvalid");
        // setPackage makes the broadcast explicit, so only receivers in that single package get
        // TokenInvalid.
        intent.setPackage("com.easy_speed.meeting");
        getActivity2().sendBroadcast(intent);

        getActivity2().finish();
    }
    private Boolean onUnregisterFailure(Integer code, String msg, Throwable e) {
        // code is a boxed Integer, so comparing it with an int unboxes it and a null code throws
        // NullPointerException.
        if (code == 85) {
            unregisterFailedView.setVisibility(View.VISIBLE);
        } else {
            unregisterFailedView.setVisibility(View.INVISIBLE);
        }
        return false;
    }
    private void showConfirmDialog(String msg) {
        // The dialog is built once and reused; a request while it is already showing is ignored.
        if (confirmDialog == null) {
            confirmDialog = new MessageDialog(getActivity2(), R.style.CommonDialog);
            confirmDialog.setImmersive(false);
        }
        if (confirmDialog.isShowing()) {
            return;
        }
        confirmDialog.setTitleText(msg);
        // Listeners are set again on each show, replacing the earlier ones.
        confirmDialog.setConfirmListener(this::onConfirmClick);
        confirmDialog.setCancelListener(this::onCancelClick);
        confirmDialog.show();
    }

    private void unregister() {
        getViewModel().cancellation();
    }

    private void onBackClick(View v) {
        getActivity2().finish();
    }

    private void onAgreeChanged(CompoundButton buttonView, boolean isChecked) {
        unregisterButton.setEnabled(isChecked);
    }

    /**
     * Runs once for each observed ResultBuilder: success goes to UnregisterSuccessCallback, and
     * failure or error goes to onUnregisterFailure, whose false is returned to the builder.
     */
    private Unit bindUnregisterResult(ResultBuilder builder) {
        builder.setOnSuccess(new UnregisterSuccessCallback(this));
        builder.setOnFailedOrError((Function3<Integer, String, Throwable, Boolean>) (code, msg, e) -> onUnregisterFailure(code, msg, e));
        return null;
    }

    public Unit onUnregisterResult(ResultBuilder builder) {
        bindUnregisterResult(builder);
        return null;
    }

    private void onConfirmClick(View v) {
        confirmDialog.dismiss();
        // The checkbox is read again here, so cancellation starts only if the agreement is still
        // ticked when the user confirms.
        if (agreeCheckBox.isChecked()) {
            unregister();
        }
    }

    private void onCancelClick(View v) {
        confirmDialog.dismiss();
    }

    @Override
    protected void initView(View view) {
        TextView title = view.findViewById(R.id.common_title);
        TextView tips = view.findViewById(R.id.waring_tips);
        unregisterFailedView = view.findViewById(R.id.tv_unregister_failed);
        unregisterButton = view.findViewById(R.id.v_unregister);
        agreeCheckBox = view.findViewById(R.id.cb_agree);
        agreementView = view.findViewById(R.id.v_agreement);
        title.setText(R.string.str_unregister);
        // Inserts the current user's phone into the warning text; getUserInfo must return a
        // non-null user at this point.
        tips.setText(getResources().getString(R.string.str_account_unregister_remind, ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getPhone()));

        view.findViewById(R.id.common_back).setOnClickListener(this::onBackClick);
        // The button's enabled state follows the checkbox from the first change on; before that
        // the layout decides it.
        agreeCheckBox.setOnCheckedChangeListener(this::onAgreeChanged);
        agreementView.setOnClickListener(new DebouncedClickListener() {

            @Override
            protected void onSafeClick(View view) {
                Bundle b = new Bundle();
                // Opens the cancellation agreement page with a URL built from the device model
                // value.
                b.putString("url", AppEnvironment.peekInstance().buildUrl(ServiceLocator.getDeviceInfo().getDeviceModel()));
                b.putString("title", getString(R.string.user_cancelled_agreement));
                SingleFragmentActivity.startFragmentWithArgs(getContext(), "/pxx/h5page", b);
            }
        });
        unregisterButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            protected void onSafeClick(View view) {
                // An unticked checkbox gets a reminder toast instead of the confirmation dialog.
                if (agreeCheckBox.isChecked()) {
                    showConfirmDialog(getString(R.string.str_remind_cancel_account));
                } else {
                    ToastUtils.showToastResIdWithDuration(getActivity2(), R.string.str_unregister_agreement_remind, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onPostInit() {
        super.onPostInit();

        // Observed with this fragment as lifecycle owner; each emitted result goes through
        // UnregisterResultCallback to onUnregisterResult.
        ResultBuilderKt.observeState(getViewModel().getCancellationResult(), this, new UnregisterResultCallback(this));
    }

    public MineViewModel getViewModel() {
        // A ViewModelProvider scoped to this fragment returns the same cached MineViewModel on
        // each call, so cancellation and the observed result share one instance.
        return new ViewModelProvider(this).get(com.jalnelia.aclass.view_model.MineViewModel.class);
    }
}
