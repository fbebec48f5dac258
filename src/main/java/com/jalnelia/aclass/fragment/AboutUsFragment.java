/*
 * Shows the about screen: a title, the app version, links to the privacy and user agreements (each
 * opened as an h5page screen with a URL built from device info), the quality certificate screen,
 * and a phone entry that places a call after asking for CALL_PHONE when needed. Tapping v_backdoor
 * seven times with no gap over 200 ms checks storage permission, then runs
 * FileUtils.createDirectories through ThreadUtils.submit2 with a toast at start and end, and
 * clears AppState's shared value. clickCount, handler and resetClickRunnable carry that tap
 * sequence from one call to the next.
 */
package com.jalnelia.aclass.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.base.activity.SingleFragmentActivity;
import com.luck.picture.lib.R;
import com.velnovio.base.utils.NotchHelper;
import com.velnovio.proxy.ServiceLocator;
import com.velnovio.utils.PermissionHelper;
import com.velnovio.utils.ThreadUtils;
import com.jalnelia.aclass.utils.AppEnvironment;
import com.jalnelia.aclass.utils.AppState;
import com.jalnelia.aclass.utils.DebouncedClickListener;
import com.jalnelia.aclass.utils.FileUtils;
import com.jalnelia.aclass.utils.ToastUtils;

@Route(path = "/pxx/ABOUT_US")
public class AboutUsFragment extends BaseWebFragment {
    /**
     * Holds the number shown in the phone row; callPhone reads its trimmed text each time it runs.
     */
    private TextView phoneText;
    /**
     * Receives the seven-tap sequence; it is disabled while the copy runs and re-enabled by
     * showCopyComplete.
     */
    private View backdoorView;
        private final DebouncedClickListener clickListener = new DebouncedClickListener() {
        
        @Override
        protected void onSafeClick(View view) {
            // Routes by view id; an id not listed here does nothing.
            switch (view.getId()) {
                // 电话
                case R.id.right_phone_text:
                    callPhone();
                    break;
                // 点击事件：跳转到软件使用和隐私政策
                case R.id.tv_privacy_agreement:
                    openPrivacyAgreement();
                    break;
                case R.id.tv_user_agreement:
                    openUserAgreement();
                    break;
                case R.id.v_quality_certificate:
                    // The route matches QualityCertifyFragment's @Route path.
                    SingleFragmentActivity.startFragment(activity4, "/pxx/QUALITY_CERTIFY");
                    break;
            }
        }
    };
        /**
         * Taps counted toward the seven-tap sequence; it returns to 0 when the reset fires or a
         * sequence completes.
         */
        private int clickCount = 0;
        /**
         * Created lazily on the first tap and set to null after a completed sequence; new
         * Handler() binds to the looper of the calling thread, here the main thread of the click
         * listener.
         */
        private Handler handler = null;
        /**
         * Posted 200 ms after each tap below the seventh; if it fires before the next tap,
         * counting restarts from zero.
         */
        private final Runnable resetClickRunnable = this::resetClickCount;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    private void onBackClick(View v) {
        activity4.finish();
    }

    private void resetClickCount() {
        if (clickCount > 0) {
            clickCount = 0;
        }
    }

    private void resetLocalState() {
        boolean wasEmpty;
        // Both branches set the shared value to an empty string; after that a StateListener is
        // registered with AppEnvironment.
        if (AppState.getSharedValue().equals("")) {
            AppState.setSharedValue("");
            wasEmpty = true;
        } else {
            AppState.setSharedValue("");
            wasEmpty = false;
        }
        AppEnvironment.peekInstance().registerListener(new AppState.StateListener() {
            
        });

    }
    /**
     * 呼叫电话
     */
    private void callPhone() {
        // Runtime permission checks apply only from API 23; below that the install-time grant is
        // enough, so the call starts directly.
        if (Build.VERSION.SDK_INT > 22) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                !=
                PackageManager.PERMISSION_GRANTED) {//判断是否有权限
                // Request code 111 is matched in onRequestPermissionsResult, which calls callPhone
                // again once the permission is granted.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 111);
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);
                // Prefixes a plus to the trimmed text: " 123 " becomes tel:+123. ACTION_CALL dials
                // without confirmation and needs CALL_PHONE.
                intent.setData(Uri.parse("tel:+"
                                         +
                                         phoneText.getText().toString().trim()));
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:+"
                                     +
                                     phoneText.getText().toString().trim()));
            startActivity(intent);
        }

    }

    private void startCopy() {
        // The directory work runs through ThreadUtils.submit2; copyInBackground posts its toasts
        // back with runOnUiThread.
        ThreadUtils.submit2(this::copyInBackground);
    }

    /**
     * 跳转到隐私协议界面
     */
    private void openPrivacyAgreement() {
        Bundle b = new Bundle();
        // The privacy link passes the device id value to buildUrl, and the user-agreement link
        // below passes the device OS value, the same pairing PrivacyDialogFragment uses.
        b.putString("url", AppEnvironment.peekInstance().buildUrl(ServiceLocator.getDeviceInfo().getDeviceId()));
        b.putString("title", getString(R.string.privacy_agreement));
        SingleFragmentActivity.startFragmentWithArgs(activity4, "/pxx/h5page", b);
    }

    /**
     * 跳转到用户协议界面
     */
    private void openUserAgreement() {
        Bundle b = new Bundle();
        b.putString("url", AppEnvironment.peekInstance().buildUrl(ServiceLocator.getDeviceInfo().getDeviceOs()));
        b.putString("title", getString(R.string.user_agreement));
        SingleFragmentActivity.startFragmentWithArgs(activity4, "/pxx/h5page", b);
    }

    private void showCopyStart() {
        ToastUtils.showToastTextWithDuration(activity4, "copy start...", 1);
    }

    private void showCopyComplete() {
        ToastUtils.showToastTextWithDuration(activity4, "copy complete", 1);
        // Re-enables the tap target that onVersionClick disabled, so another sequence can start.
        backdoorView.setEnabled(true);
    }

    private void copyInBackground() {
        if (activity4 != null) {
            // Both toasts go through runOnUiThread, so they reach the main thread from the task
            // started in startCopy; the start toast is queued before createDirectories runs.
            activity4.runOnUiThread(this::showCopyStart);
        }
        FileUtils.createDirectories();
        if (activity4 != null) {
            activity4.runOnUiThread(this::showCopyComplete);
        }
    }

    public void onVersionClick(View view) {
        if (clickCount < 0) {
            return;
        }
        if (handler == null) {
            handler = new Handler();
        }

        // Each earlier tap cancels and reposts the reset, so taps at 0, 150, 300 … 900 ms reach 7;
        // a 250 ms pause lets the reset fire, and the next tap counts as 1.
        clickCount++;
        if (clickCount >= 7) {
            PermissionHelper permission = new PermissionHelper(activity4);
            activity4.setPermissionUtils(permission);
            if (!permission.hasStoragePermission()) {
                // This path returns without cancelling the reset posted by the previous tap, so
                // that reset clears the count and seven more taps are needed after permission is
                // granted.
                permission.requestStoragePermissionLegacyFromFragment(this);
                return;
            }
            // Disabling here and resetting the counter and handler mean that a second copy cannot
            // start until showCopyComplete runs.
            view.setEnabled(false);
            clickCount = 0;
            handler.removeCallbacks(resetClickRunnable);
            handler = null;
            startCopy();
            resetLocalState();
        } else {
            handler.removeCallbacks(resetClickRunnable);
            handler.postDelayed(resetClickRunnable, 200);
        }

    }

    @Override
    protected void initView(View view) {
        ((TextView)view.findViewById(R.id.common_title)).setText(R.string.str_about_us);
        // The four content entries share clickListener; only v_backdoor uses its own handler.
        view.findViewById(R.id.common_back).setOnClickListener(this::onBackClick);

        view.findViewById(R.id.tv_user_agreement).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_privacy_agreement).setOnClickListener(clickListener);
        view.findViewById(R.id.v_quality_certificate).setOnClickListener(clickListener);
        phoneText = view.findViewById(R.id.right_phone_text);
        phoneText.setOnClickListener(clickListener);
        backdoorView = view.findViewById(R.id.v_backdoor);
        backdoorView.setOnClickListener(this::onVersionClick);

        ((TextView)view.findViewById(R.id.tv_version)).setText(AppEnvironment.peekInstance().getAppVersion(true));

        // On a notched screen that is not full screen, company_name's bottom margin grows by the
        // notch height, changing its existing RelativeLayout params object in place.
        if (NotchHelper.INSTANCE.hasNotch(getActivity())) {
            if (!com.velnovio.base.extensions.ComponentActivitysKt.isFullScreen(getActivity())) {
                TextView tv = view.findViewById(R.id.company_name);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                params.bottomMargin += NotchHelper.INSTANCE.getNotchHeight(getActivity());
            }
        }

        findViewById2(R.id.phone_container).setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // Only the first grant result is read, matching the single permission requested in
        // callPhone; empty or null results do nothing.
        if (requestCode == 111//权限申请的返回码
                && grantResult != null && grantResult.length > 0
                && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
            callPhone();
        }
    }
}
