/*
 * Password login screen. It fills the phone and password fields from arguments and enables submit
 * only when both are non-empty. On submit it hides the keyboard, passes the privacy check, then
 * calls SmsLoginActivity.submitLogin with the phone and a hash of the password. It also replaces
 * itself in fragment_container with SmsLoginFragment or ResetPasswordFragment, passing a phone
 * number, and shows server errors through showError. initView must run before initData, which
 * reads the views; onViewStateRestored calls initData again.
 */
package com.velnovio.login.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;

import com.base.utils.HashUtils;
import com.velnovio.base.android.TextWatcherAdapter;
import com.velnovio.login.R;
import com.velnovio.login.activity.SmsLoginActivity;
import com.velnovio.login.utils.TextChangeWatcher;
import com.velnovio.login.view.ClearAndHideEditText;
import com.velnovio.login.view.PhoneEditTextView;
import com.velnovio.login.view_model.SmsLoginViewModel;
import com.velnovio.proxy.ServiceLocator;

import kotlin.Unit;

/**
 * 密码登录
 */
public class PasswordLoginFragment extends BaseLoginFragment<SmsLoginViewModel, ViewDataBinding> {
    private TextView tipView;
    private PhoneEditTextView phoneView;
    private ClearAndHideEditText passwordView;
    private View clearView;
    private View loginButton;
    /**
     * Set from arguments in initData. openSmsLogin forwards this value, not the current text of
     * the phone field.
     */
    private String phoneNumber;
    private String password;


    /**
     * INVISIBLE keeps the error layout's space, so the form does not shift when errors come and
     * go.
     */
    private void hideTip() {
        rootView.findViewById(R.id.error_layout).setVisibility(View.INVISIBLE);
    }

    //打开手机验证码登录
    private void onSmsLoginClick(View v) {
        openSmsLogin();
    }

    private void onPhoneChanged(String s) {
        updateLoginButton();
    }

    private void onPasswordChanged(String s) {
        updateLoginButton();
    }

    /**
     * attemptLogin runs only if PrivacyCheckView decides to invoke the callback object passed to
     * runIfChecked.
     */
    private void onLoginClick(View root, View v) {
        hideKeyboard(root);
        bottomView.runIfChecked(new PasswordLoginFragmentCallback(this));
    }

    private void onBackDoorClick(View v, View clickView) {
        ((SmsLoginActivity) activity2).openBackDoor(v);
    }

    /**
     * Arguments may carry "phoneNumber" and "passWord"; initData reads both keys.
     */
    public static PasswordLoginFragment newInstance(Bundle bundle) {
        PasswordLoginFragment fragment = new PasswordLoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void updateLoginButton() {
        String phone = phoneView.getPhoneText();
        String password = passwordView.getContent();
        // For example, phone "13800000000" with an empty password leaves the button disabled.
        // Every edit to either field also hides the error tip.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
        hideTip();
    }

    //尝试登录
    private Unit attemptLogin() {
        // Both values are re-read from the views at click time. If either is empty, the
        // login_input_empty toast is shown instead of a submit, and only the hash of the password
        // is passed on.
        String inputPhone = phoneView.getPhoneText();
        String inputPassword = passwordView.getContent();
        String loginAccount = ServiceLocator.getPreferenceStore().getString("user_account");
        if (!TextUtils.equals(loginAccount, "0") && !TextUtils.equals(loginAccount, inputPhone)) {
            if (!TextUtils.isEmpty(inputPhone) && !TextUtils.isEmpty(inputPassword)) {
                ((SmsLoginActivity) activity2).submitLogin(inputPhone, HashUtils.hash(inputPassword));
            } else {
                ServiceLocator.getShareLauncher().launchText(activity2, activity2.getString(R.string.login_input_empty), Toast.LENGTH_SHORT);
            }
        } else {
            if (!TextUtils.isEmpty(inputPhone) && !TextUtils.isEmpty(inputPassword)) {
                ((SmsLoginActivity) activity2).submitLogin(inputPhone, HashUtils.hash(inputPassword));
            } else {
                ServiceLocator.getShareLauncher().launchText(activity2, activity2.getString(R.string.login_input_empty), Toast.LENGTH_SHORT);
            }
        }
        // null serves as the Unit value expected by the Kotlin callback.
        return null;
    }

    //打开手机验证码登录页面
    private void openSmsLogin() {
        Bundle args = new Bundle();
        // addToBackStack lets the back action return to this screen from the SMS login screen.
        args.putString("phoneNumber", phoneNumber);
        ((SmsLoginActivity) activity2).getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, SmsLoginFragment.newInstance(args))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Puts msg in error_text and shows the error layout. The next edit in either field hides it
     * again through hideTip.
     */
    public void showError(String msg) {
        tipView.setText(msg);
        rootView.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_password_login;
    }

    @Override
    protected void initData() {
        // Relies on phoneView and passwordView already being set by initView.
        Bundle args = getArguments();
        if (args != null) {
            phoneNumber = args.getString("phoneNumber");
            password = args.getString("passWord");
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneView.setText(phoneNumber);
                phoneView.setFocusable(true);
                phoneView.requestFocus();
            }
            if (!TextUtils.isEmpty(password)) {
                passwordView.setPassWord(password);
            }
        }
    }

    @Override
    protected void initView(View root) {
        tipView = root.findViewById(R.id.error_text);
        phoneView = root.findViewById(R.id.phone_input);
        passwordView = root.findViewById(R.id.password_input);
        passwordView.updateState(true, false);
        passwordView.getEditText().setHint(R.string.password_hint);
        clearView = root.findViewById(R.id.clear_phone);
        loginButton = root.findViewById(R.id.submit);
        phoneView.setClearView(clearView);
        root.findViewById(R.id.switch_login).setOnClickListener(this::onSmsLoginClick);
        // The password field has two watchers: one only hides the tip, the other recomputes the
        // button state, which also hides the tip.
        phoneView.addTextChangedListener(new TextChangeWatcher(this::onPhoneChanged));
        passwordView.getEditText().addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                hideTip();
            }
        });
        passwordView.getEditText().addTextChangedListener(new TextChangeWatcher(this::onPasswordChanged));
        loginButton.setOnClickListener((v) -> onLoginClick(root, v));
        root.findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(root);
                // The reset screen gets the trimmed live text of the phone field, unlike
                // openSmsLogin, which passes the argument value.
                String inputNumber = phoneView.getText().toString().trim();
                Bundle args = new Bundle();
                args.putString("phoneNumber", inputNumber);
                ((SmsLoginActivity) activity2).getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                        .replace(R.id.fragment_container, ResetPasswordFragment.newInstance(args))
                        .addToBackStack(null)
                        .commit();
            }
        });
        View backDoor = root.findViewById(R.id.back_door);
        backDoor.setOnClickListener((clickView) -> onBackDoorClick(backDoor, clickView));
        // Runs last, so bottomView exists before any login click can be handled.
        initViews();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Arguments are applied after the framework restores view state, so a non-empty argument
        // value overwrites restored text in that field.
        initData();
    }

    /**
     * Called through PasswordLoginFragmentCallback once the privacy check lets the action run.
     */
    public Unit onLoginCallback() {
        attemptLogin();
        return null;
    }
}
