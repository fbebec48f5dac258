/*
 * SMS-code login screen. GetSmsView collects a phone number and a code; submit is enabled for an
 * 11-character phone and a 4-character code, and a click passes the privacy check before calling
 * smsLogin on the view model. A successful send-SMS result starts the countdown, and a successful
 * login hands the UserInfo to SmsLoginActivity.completeLogin. Failures show a fixed string for
 * code 44 (send) or for code 43 with no exception (login), and otherwise the server message. A
 * connectivity receiver is declared that calls smsLogin on CONNECTIVITY_ACTION when the fragment
 * is not paused and the network is available.
 */
package com.velnovio.login.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.base.utils.ActionCallback;
import com.jalnelia.aclass.utils.DebouncedClickListener;
import com.base.utils.ToastUtils;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.login.R;
import com.velnovio.login.activity.SmsLoginActivity;
import com.velnovio.login.utils.TextChangeWatcher;
import com.velnovio.login.view.GetSmsView;
import com.velnovio.login.view_model.SmsLoginViewModel;
import com.velnovio.proxy.ServiceLocator;
import com.velnovio.utils.NetworkUtils;

import kotlin.Unit;

public class SmsLoginFragment extends BaseLoginFragment<SmsLoginViewModel, ViewDataBinding> {
    /**
     * Can come from arguments before any edit, and is refreshed from smsView on each edit and at
     * send time.
     */
    private String phone;
    private GetSmsView smsView;
    private View submitButton;
    private TextView errorView;

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("LOG_CAT", "isPause=" + paused);
            if (paused) {
                return;
            }
            // 监听网络连接，包括wifi和移动数据的打开和关闭,以及连接上可用的连接
            if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
                loginWithCode();
            }
        }
    };

    private void loginWithCode() {
        // Without an available network nothing is sent, and nothing is retried here.
        if (NetworkUtils.isNetworkAvailable(activity2)) {
            getViewModel().smsLogin(phone, smsView.getMessageCode());
        }
    }

    private void updateSubmitState() {
        phone = smsView.getPhoneNum();
        // Only lengths are checked, unlike ResetPasswordFragment, which also calls
        // PhoneUtils.isPhone. "1234567890a" is 11 characters and would enable submit.
        if (smsView.getMessageCode().length() == 4 && smsView.getPhoneNum().length() == 11) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void hideTip() {
        rootView.findViewById(R.id.error_layout).setVisibility(View.INVISIBLE);
    }

    private void onPhoneChanged(String s) {
        updateSubmitState();
    }

    private void onCodeChanged(String s) {
        updateSubmitState();
    }

    Unit submitLogin() {
        getViewModel().smsLogin(phone, smsView.getMessageCode());
        return null;
    }

    //尝试登录
    private void onSubmitClick(View root, View v) {
        hideKeyboard(root);
        // submitLogin runs only if the privacy view invokes this lambda.
        bottomView.runIfChecked(() -> {
            submitLogin();
            return null;
        });

    }

    private void onBackDoorClick(View v, View clickView) {
        ((SmsLoginActivity) activity2).openBackDoor(v);
    }

    /**
     * Wired in onPostInit to the send-SMS result: success starts the countdown, and failure goes
     * to handleLoginError.
     */
    Unit observeLogin(ResultBuilder<Object> resultBuilder) {

        resultBuilder.setOnSuccess(this::resetSmsTimer);
        resultBuilder.setOnFailedOrError((code, msg, e) -> {
            return handleLoginError(code, msg, e);
        });
        return null;
    }

    Unit resetSmsTimer(Object obj) {
        smsView.startDefaultCountdown();
        return null;
    }

    /**
     * Applied to the login result. Code 43 with no exception shows sms_login_failed; code 43 with
     * an exception, or any other code, shows msg as given.
     */
    private Boolean handleLoginResult(Integer code, String msg, Throwable e) {
        if (e == null && code == 43) {
            showErrorRes(R.string.sms_login_failed);
        } else {
            showErrorText(msg);
        }
        return true;
    }

    Unit observeLoginResult(ResultBuilder<UserInfo> resultBuilder) {
        resultBuilder.setOnSuccess(this::onUserInfo);
        resultBuilder.setOnFailedOrError((code, msg, e) -> {
            return handleLoginResult(code, msg, e);
        });
        return null;
    }

    Unit onUserInfo(UserInfo userInfo) {
        ((SmsLoginActivity) activity2).completeLogin(userInfo);
        return null;
    }

    /**
     * Applied to the send-SMS result. Code 44 shows sms_send_failed; other codes show the server
     * message.
     */
    private Boolean handleLoginError(Integer code, String msg, Throwable e) {
        if (code == 44) {
            showErrorRes(R.string.sms_send_failed);
        } else {
            showErrorText(msg);
        }
        return true;
    }

    public static SmsLoginFragment newInstance(Bundle args) {
        SmsLoginFragment fragment = new SmsLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * setText(int) resolves the string resource, so this differs from showErrorText only in taking
     * a resource id.
     */
    private void showErrorRes(int msg) {
        errorView.setText(msg);
        rootView.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
    }

    private void showErrorText(String msg) {
        errorView.setText(msg);
        rootView.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
    }

    public SmsLoginViewModel getViewModel() {
        return new ViewModelProvider(this).get(SmsLoginViewModel.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sms_login;
    }

    @Override
    protected void initView(View root) {
        submitButton = root.findViewById(R.id.submit);
        smsView = root.findViewById(R.id.login_sms_view);
        errorView = root.findViewById(R.id.error_text);

        smsView.setWarningView(new GetSmsView.WarningListener() {
            @Override
            public void onWarningShown() {
                showErrorRes(R.string.sms_warning);
            }

            @Override
            public void onWarningCleared() {
                hideTip();
            }
        });

        root.findViewById(R.id.switch_login).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Goes back through the back stack; this screen is added with addToBackStack, so
                // that returns to the previous screen. The debounced listener filters rapid
                // repeated taps.
                activity2.onBackPressed();
            }
        });
        smsView.getPhoneView().addTextChangedListener(new TextChangeWatcher(this::onPhoneChanged));
        smsView.getMessageView().addTextChangedListener(new TextChangeWatcher(this::onCodeChanged));

        Bundle args = getArguments();
        if (args != null) {
            phone = args.getString("phoneNumber");

            if (!TextUtils.isEmpty(phone)) {
                smsView.getPhoneView().setText(phone);
                smsView.getPhoneView().setFocusable(true);
                smsView.getPhoneView().requestFocus();
                // The countdown is restored only when a phone number was passed in.
                smsView.restoreCountdown();
            }
        }
        smsView.setSendCallback(new ActionCallback() {
            @Override
            public void call() {
                ToastUtils.INSTANCE.showToastResource(getContext(), R.string.sms_sending);
                // The phone is re-read at send time so the latest text is used.
                phone = smsView.getPhoneNum();
                String number = ServiceLocator.getPreferenceStore().getString("user_account");
                if (!TextUtils.equals(number, "0") && !TextUtils.equals(number, phone)) {
                    getViewModel().sendSms(phone, "0");
                } else {
                    getViewModel().sendSms(phone, "0");
                }

            }
        });

        submitButton.setOnClickListener((v) -> onSubmitClick(root, v));
        View backDoor = root.findViewById(R.id.back_door);
        backDoor.setOnClickListener((v) -> onBackDoorClick(backDoor, v));
        // Adds the tip and the privacy view; onSubmitClick depends on bottomView existing.
        initViews();
    }

    /**
     * Both observers use this fragment as lifecycle owner and share the view model returned by
     * getViewModel.
     */
    @Override
    public void onPostInit() {
        super.onPostInit();
        ResultBuilderKt.observeState(getViewModel().getSendSmsResult(), this, this::observeLogin);
        ResultBuilderKt.observeState(getViewModel().getLoginResult(), this, this::observeLoginResult);
    }

}
