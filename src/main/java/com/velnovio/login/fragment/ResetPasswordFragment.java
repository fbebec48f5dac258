/*
 * Password reset screen: the user enters a phone number, requests an SMS code through GetSmsView,
 * and types a new password twice. Edits in the code and both password fields copy all four inputs
 * into fields and enable submit only for a valid 11-character phone, a 4-character code and two
 * non-empty passwords. Submit checks that the passwords match and fit the format, then calls
 * resetPwd with a hash of the password. onPostInit observes the reset and send-SMS results: a
 * reset success shows a toast and goes back, a send success starts the countdown, and failures
 * show the server message.
 */
package com.velnovio.login.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.base.utils.ActionCallback;
import com.base.utils.HashUtils;
import com.base.utils.ToastUtils;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.login.R;
import com.velnovio.login.utils.PhoneUtils;
import com.velnovio.login.view.ClearAndHideEditText;
import com.velnovio.login.view.GetSmsView;
import com.velnovio.login.view_model.SmsLoginViewModel;
import com.velnovio.proxy.ServiceLocator;

import java.util.regex.Pattern;

import kotlin.Unit;

public class ResetPasswordFragment extends BaseLoginFragment<SmsLoginViewModel, ViewDataBinding> {
    EditText phoneEdit;

    ClearAndHideEditText passwordEdit;

    ClearAndHideEditText confirmEdit;

    ImageView showPasswordIcon;

    View submitButton;

    private TextView hintView, errorView;

    private GetSmsView smsView;

    /**
     * Snapshot of the inputs, refreshed by updateSubmitState. onSubmitClick validates these
     * copies, not the live views.
     */
    String phone, code, password, confirmPassword;

    /**
     * Requires at least one digit and one ASCII letter, with 8 to 32 characters of any kind in
     * total. "abc12345" matches; "abcdefgh" and "12345678" do not.
     */
    public static String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-zA-Z])(.{8,32})$";

    private void updateSubmitState() {
        phone = smsView.getPhoneNum();
        code = smsView.getMessageCode();
        password = passwordEdit.getContent();
        confirmPassword = confirmEdit.getContent();
        // Runs on every edit, so any shown error disappears and the password hint comes back as
        // soon as the user types.
        showTip();
        // Checks run in order. A 10-digit phone such as "1380000000" disables submit before the
        // code is looked at, and a 3-character code disables it before the passwords are checked.
        if (TextUtils.isEmpty(phone)
                || phone.length() != 11
                || !PhoneUtils.isPhone(phone)) {
            submitButton.setEnabled(false);
        } else if (TextUtils.isEmpty(code)
                || code.length() != 4) {
            submitButton.setEnabled(false);
        } else if (TextUtils.isEmpty(confirmPassword)) {
            submitButton.setEnabled(false);
        } else if (TextUtils.isEmpty(password)) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }


    private void showTip() {
        rootView.findViewById(R.id.error_layout).setVisibility(View.GONE);
        hintView.setVisibility(View.VISIBLE);
    }

    private boolean isValidPassword(String s) {
        return Pattern.matches(PASSWORD_PATTERN, s);
    }

    private void onBackClick(View v) {
        hideKeyboard(passwordEdit);
        activity2.onBackPressed();
    }

    /**
     * The match check comes first: "abc12345" against "abc1234" gives password_not_match, even
     * though the first password has a valid format. Only the hash of the password is sent.
     */
    private void onSubmitClick(View v) {
        if (!password.equals(confirmPassword)) {
            showErrorRes(R.string.password_not_match);
        } else if (password.length() > 32
                || password.length() < 8
                || !isValidPassword(password)) {
            showErrorRes(R.string.password_format_error);
        } else {
            getViewModel().resetPwd(phone, code, HashUtils.hash(password));
        }
    }

    private void onTogglePasswordVisibility(View view) {

        // The selected state is the visibility flag, and both password fields are switched
        // together so they always show the same way.
        view.setSelected(!view.isSelected());
        if (view.isSelected()) {
            passwordEdit.updateState(false, true);
            confirmEdit.updateState(false, true);
        } else {
            passwordEdit.updateState(false, false);
            confirmEdit.updateState(false, false);
        }
    }

    /**
     * Shows a centred success toast, then goes back. When this screen was opened from
     * PasswordLoginFragment, that means returning to it.
     */
    Unit showResetSuccess(Object o) {
        ServiceLocator.getShareLauncher().launchResourceWithOffset(getContext(), R.string.reset_password_success, Toast.LENGTH_SHORT, Gravity.CENTER);
        activity2.onBackPressed();
        return null;
    }

    private Boolean onResetError(Integer code, String msg, Throwable e1) {
        // Code and message are joined with no separator, for example "reset code:5msg:fail".
        ServiceLocator.getLogger().logDebug(logTag, "reset code:" + code + "msg:" + msg);
        showErrorText(msg);
        return true;
    }

    Unit observeReset(ResultBuilder<Object> resultBuilder) {

        resultBuilder.setOnSuccess(this::showResetSuccess);
        resultBuilder.setOnFailedOrError((code, msg, e) -> {
            return onResetError(code, msg, e);
        });
        return null;
    }

    Unit resetSmsTimer(Object obj) {
        smsView.startDefaultCountdown();
        return null;
    }

    //显示短信验证码信息
    private Boolean onCodeError(Integer code, String msg, Throwable e1) {
        showErrorText(msg);
        return true;
    }

    Unit observeCode(ResultBuilder<Object> resultBuilder) {
        resultBuilder.setOnSuccess(this::resetSmsTimer);
        resultBuilder.setOnFailedOrError((code, msg, e) -> onCodeError(code, msg, e));
        return null;
    }

    public static ResetPasswordFragment newInstance(Bundle args) {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void watchText(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
    }

    private void showErrorRes(int msg) {
        showErrorText(getResources().getString(msg));
    }

    private void showErrorText(String msg) {
        errorView.setText(msg);
        rootView.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
        hintView.setVisibility(View.GONE);
    }


    /**
     * ViewModelProvider scoped to this fragment returns the same SmsLoginViewModel on every call
     * while the fragment lives, so the observers and requests share one instance.
     */
    public SmsLoginViewModel getViewModel() {
        return new ViewModelProvider(this).get(SmsLoginViewModel.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reset_password;
    }

    /**
     * The send callback re-reads the phone at send time and passes "1" as the second argument to
     * sendSms. The sign-in screen passes "0" there instead.
     */
    @Override
    protected void initData() {
        smsView.setSendCallback(new ActionCallback() {
            @Override
            public void call() {
                ToastUtils.INSTANCE.showToastResource(getContext(), R.string.sms_sending);
                phone = smsView.getPhoneNum();
                getViewModel().sendSms(phone, "1");
            }
        });
        Bundle args = getArguments();
        if (args != null) {
            String phoneNumber = args.getString("phoneNumber");
            if (!TextUtils.isEmpty(phoneNumber)) {
                smsView.getPhoneView().setText(phoneNumber);
                // The countdown is restored only when a phone number came in the arguments.
                smsView.restoreCountdown();
            }
        }
    }

    @Override
    protected void initView(View root) {
        phoneEdit = root.findViewById(R.id.reset_phone_input);
        passwordEdit = root.findViewById(R.id.new_password_input);
        confirmEdit = root.findViewById(R.id.confirm_password_input);
        errorView = root.findViewById(R.id.error_text);
        hintView = root.findViewById(R.id.password_hint_text);

        passwordEdit.getEditText().setHint(R.string.new_password_hint);
        confirmEdit.getEditText().setHint(R.string.confirm_password_hint);

        // Both fields start in the same state that onTogglePasswordVisibility uses when the icon
        // is not selected.
        passwordEdit.updateState(false, false);
        confirmEdit.updateState(false, false);

        showPasswordIcon = root.findViewById(R.id.show_password);

        submitButton = root.findViewById(R.id.submit);

        smsView = root.findViewById(R.id.reset_sms_view);
        smsView.setWarningView(new GetSmsView.WarningListener() {
            @Override
            public void onWarningShown() {
                showErrorRes(R.string.sms_warning);
            }

            @Override
            public void onWarningCleared() {
                showTip();
            }
        });

        watchText(passwordEdit.getEditText());
        watchText(confirmEdit.getEditText());
        watchText(smsView.getMessageView());

        root.findViewById(R.id.back).setOnClickListener((v) -> onBackClick(v));
        submitButton.setOnClickListener((v) -> onSubmitClick(v));
        showPasswordIcon.setOnClickListener(v -> onTogglePasswordVisibility(v));
        // initData is called here, after all views are bound, because it uses smsView.
        initData();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsView != null) {
            // The null check covers a fragment destroyed before initView ran. Stopping the
            // countdown keeps it from running after the fragment is gone.
            smsView.stopCountdown();
        }
    }

    @Override
    public void onPostInit() {
        super.onPostInit();
        ResultBuilderKt.observeState(getViewModel().getResetPwdResult(), this, this::observeReset);
        ResultBuilderKt.observeState(getViewModel().getSendSmsResult(), this, this::observeCode);
    }

    /**
     * Adds only the tip label, so this screen has no PrivacyCheckView, and bottomView stays unset.
     */
    @Override
    protected void initViews() {
        addTipView();
    }
}
