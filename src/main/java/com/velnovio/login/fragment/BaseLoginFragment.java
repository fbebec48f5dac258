/*
 * Shared base for the login screens: it keeps the host activity, tracks whether the fragment is
 * paused, and adds a version label and a PrivacyCheckView to the bottom of rootView. Subclasses
 * call initViews from their initView once the layout exists, and route login actions through
 * bottomView.runIfChecked. paused is read by SmsLoginFragment to ignore network broadcasts while
 * the fragment is in the background.
 */
package com.velnovio.login.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;

import com.velnovio.framework.fragment.BaseFragment2;
import com.velnovio.login.R;
import com.velnovio.login.view.PrivacyCheckView;
import com.velnovio.proxy.ServiceLocator;

public abstract class BaseLoginFragment<VM extends ViewModel, DB extends ViewDataBinding> extends BaseFragment2<VM, DB> {
    /**
     * Simple name of the concrete subclass, so each screen logs under its own tag.
     */
    protected final String logTag = getClass().getSimpleName();
    protected Activity activity2;
    protected boolean paused;
    protected PrivacyCheckView bottomView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is assumed to be an Activity; subclasses cast it further to SmsLoginActivity.
        activity2 = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // paused is false after creation and after onResume, and true between onPause and
        // onResume.
        paused = false;
    }

    @Override
    public void onViewDestroyed() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Uses the given view's window token to close the soft keyboard; flag 0 requests no extra hide
     * behaviour.
     */
    protected void hideKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }


    //展示底部隐私授权勾选控件
    protected void addBottomView() {
        // bottomView must exist before a subclass's login click runs, because that click calls
        // bottomView.runIfChecked.
        bottomView = new PrivacyCheckView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Both added views are anchored bottom-centre. Only their bottom margins
        // (privacy_margin_bottom here, tip_margin_bottom for the tip) set their vertical
        // positions.
        layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.privacy_margin_bottom));
        rootView.addView(bottomView, layoutParams);
    }

    //添加底部文字信息和隐私授权勾选控件
    protected void initViews() {
        // The tip is added before the privacy view, so where the two overlap the privacy view is
        // drawn on top.
        addTipView();
        addBottomView();
    }

    //展示底部文字信息
    protected void addTipView() {
        TextView tipView = new TextView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.tip_margin_bottom));
        tipView.setText(ServiceLocator.getHostEnvironment().appVersionName(true));
        // The dimension is already in pixels, so COMPLEX_UNIT_PX applies it without scaling it a
        // second time.
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.tip_text_size));
        tipView.setTextColor(getResources().getColor(R.color.tip_text_color));
        tipView.setGravity(Gravity.CENTER);
        rootView.addView(tipView, layoutParams);
    }

    @Override
    protected void initData(){

    }
}
