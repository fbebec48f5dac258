/*
 * Shows a privacy consent dialog that cannot be cancelled. Its agreement text carries two tappable
 * links, and each opens an h5page screen with a URL built from device info. showPrivacyDialog adds
 * the dialog through a FragmentManager; onCreateView sizes the window, inflates the layout and
 * wires the links and buttons. Agreeing stores "0" under user_account, runs the optional dismiss
 * callback, dismisses and finishes the host activity. Disagreeing dismisses, finishes the host and
 * calls finishAll on the application.
 */
package com.jalnelia.aclass.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.activity.SingleFragmentActivity;
import com.base.utils.ActionCallback;
import com.base.view.LinkClickableSpan;
import com.velnovio.proxy.ServiceLocator;
import com.jalnelia.aclass.YKApplication;

@Route(path = "/login/activity/PrivacyDialogFragment")
public class PrivacyDialogFragment extends DialogFragment {
    private Context context;
    private ActionCallback dismissCallback;

    private void configureWindow() {
        Window window = requireDialog().getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            // getDimension returns pixels, so the width is 280 times that size: a 1dp dimension on
            // a density-3 screen gives 840 px.
            params.width = (int) (280 * getResources().getDimension(com.velnovio.login.LoginDimens.dialogWidthDp));
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            // Back presses and outside taps cannot close the dialog, so only the two buttons leave
            // it.
            setCancelable(false);
            window.setWindowAnimations(com.velnovio.login.LoginResourceIds.primaryId);
        }
    }

    private void setLinkText(TextView view) {
        String content = view.getText().toString().trim();
        String userKey = getString(com.velnovio.login.LoginStrings.userAgreementLabel);
        String privacyKey = getString(com.velnovio.login.LoginStrings.privacyAgreementLabel);

        SpannableString spannable = new SpannableString(content);
        // The agreement text must contain both labels: indexOf gives -1 otherwise, and setSpan
        // throws for a negative start. Only the first occurrence of each label is linked.
        int userStart = content.indexOf(userKey);
        int userEnd = userStart + userKey.length();

        // Tapping the user-agreement label opens h5page with a URL built from the device OS value
        // and the user-agreement title.
        spannable.setSpan(new LinkClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle b = new Bundle();
                b.putString("url", ServiceLocator.getUrlBuilder().buildUrl(ServiceLocator.getDeviceInfo().getDeviceOs()));
                b.putString("title", getString(com.velnovio.login.LoginStrings.userAgreementTitle));
                SingleFragmentActivity.startFragmentWithArgs(context, "/pxx/h5page", b);
            }
        }, userStart, userEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, com.velnovio.login.LoginColors.linkColor)), userStart, userEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int privacyStart = content.indexOf(privacyKey);
        int privacyEnd = privacyStart + privacyKey.length();

        // Tapping the privacy label opens h5page with a URL built from the device id value and the
        // privacy title.
        spannable.setSpan(new LinkClickableSpan() {
            @Override
            public void onClick(View widget) {
                Bundle b = new Bundle();
                b.putString("url", ServiceLocator.getUrlBuilder().buildUrl(ServiceLocator.getDeviceInfo().getDeviceId()));
                b.putString("title", getString(com.velnovio.login.LoginStrings.privacyAgreementTitle));
                SingleFragmentActivity.startFragmentWithArgs(context, "/pxx/h5page", b);
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, com.velnovio.login.LoginColors.linkColor)), privacyStart, privacyEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        view.setText(spannable);
        // LinkMovementMethod makes the TextView pass taps to the clickable spans in its text.
        view.setMovementMethod(new LinkMovementMethod());
    }

    private void initViews(View view) {
        TextView tvAgreement = view.findViewById(com.velnovio.login.LoginViewIds.agreementText);
        setLinkText(tvAgreement);

        View btnAgree = view.findViewById(com.velnovio.login.LoginViewIds.agreeButton);
        btnAgree.setOnClickListener(this::onAgreeClick);

        View btnDisagree = view.findViewById(com.velnovio.login.LoginViewIds.disagreeButton);
        btnDisagree.setOnClickListener(this::onDisagreeClick);
    }

    private void onAgreeClick(View v) {
        // Stored before the callback and the finish, so the value is written even though the host
        // activity closes right after.
        ServiceLocator.getPreferenceStore().putString("user_account", "0");
        if (dismissCallback != null) {
            dismissCallback.call();
        }
        dismiss();
        ((Activity) getContext()).finish();
    }

    private void onDisagreeClick(View v) {
        // Unlike onAgreeClick, this writes no preference and never runs dismissCallback.
        dismiss();
        ((Activity) getContext()).finish();
        YKApplication.getInstance().finishAll();
    }

    public void setDismissCallback(ActionCallback callback) {
        this.dismissCallback = callback;
    }

    public void showPrivacyDialog(FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Call this once per instance, since adding an already added fragment throws
        // IllegalStateException. commitAllowingStateLoss lets the add go through after the host
        // has saved its state, and executePendingTransactions runs it before this method returns.
        transaction.add(this, "dialog_privacy");
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for starting h5page screens from the link spans and for resolving the link color.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog title area; secondaryId supplies the dialog theme.
        setStyle(STYLE_NO_TITLE, com.velnovio.login.LoginResourceIds.secondaryId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireDialog works here because DialogFragment creates its dialog before onCreateView
        // is called.
        configureWindow();
        View view = inflater.inflate(com.velnovio.login.LoginLayouts.privacyDialog, container, false);
        initViews(view);
        return view;
    }
}
