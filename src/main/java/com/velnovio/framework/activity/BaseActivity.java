/*
 * Base activity that adds screen density adaptation, an eye-protection tint overlay, foreground
 * tracking, a resume hook and a lazily created permission helper. getResources rescales density
 * through AutoSizeCompat, but only on the main thread. The design size is 1280 dp when the feature
 * toggle is active and 375 dp otherwise. Each onResume reads the "eye_protect" preference to show
 * or clear a translucent overlay laid over the content view, then runs the optional resume
 * callback. Subclasses tune the adaptation by overriding enableUiAdapter, getScreenSizeInDp and
 * isScreenBaseOnWidth.
 */
package com.velnovio.framework.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.velnovio.framework.FrameworkResourceIds;
import com.velnovio.proxy.ServiceLocator;
import com.velnovio.utils.PermissionHelper;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * 基本Activity
 */
public class BaseActivity extends AppCompatActivity {


    /**
     * True between onResume and onStop, and false before the first resume.
     */
    private boolean isAppForeground;

    private PermissionHelper mPermissionUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    public boolean enableUiAdapter() {
        return true;
    }

    public float getScreenSizeInDp() {
        if (ServiceLocator.getFeatureToggle().isActive()) {
            return 1280;
        }
        return 375;
    }

    public boolean isScreenBaseOnWidth() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAppForeground = true;
        // Read on every resume, so a change to the setting made on another screen takes effect
        // when the user returns here.
        if (ServiceLocator.getPreferenceStore().getBoolean("eye_protect", false)) {
            openEye();
        } else {
            closeEye();
        }
        if (onResumeListener != null) {
            try{
                // Exceptions from the callback are logged and swallowed, so a failing callback
                // cannot abort onResume.
                onResumeListener.onResume();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isAppForeground = false;
    }

    /**
     * @return the isAppForeground
     */
    public boolean isAppForeground() {
        return isAppForeground;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Compares thread ids so that density is converted only on the main thread. Calls from any
        // other thread get the resources unchanged.
        if (enableUiAdapter() && (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId())) {
            AutoSizeCompat.autoConvertDensity(resources, getScreenSizeInDp(), isScreenBaseOnWidth());
        }
        return resources;
    }

    private FrameLayout view;
    private ViewGroup content;

    /**
     * Builds the overlay only once. It is a transparent full-size FrameLayout added as the last
     * child of the content view, so it draws above the layout.
     */
    protected void initEye() {
        if (view != null) {
            return;
        }
        content = (ViewGroup) findViewById(android.R.id.content);
        view = new FrameLayout(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //不响应焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
        content.addView(view, param);
    }

    public void openEye() {
        if (view == null) {
            initEye();
        }
        // An alpha of 0.2 lets the content show through the tint. The null check above creates the
        // overlay on first use.
        view.setAlpha(0.2F);
        view.setBackgroundColor(getResources().getColor(eyeProtectColor()));
    }


    public int eyeProtectColor(){
        return FrameworkResourceIds.eyeProtectColorId;
    }

    /**
     * Hides the status and navigation bars. Sticky immersive mode shows them briefly on a swipe
     * and then hides them again.
     */
    public void fullScreen() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN   //全屏
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(params);
    }

    /**
     * Only makes the overlay transparent. It stays attached and keeps its 0.2 alpha for the next
     * openEye.
     */
    public void closeEye() {
        if (view != null) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public interface OnResumeCallback{
        void onResume() throws Exception;
    }

    public OnResumeCallback onResumeListener = null;


    /**
     * Created on first request and then reused. BaseFragment may replace it through
     * setPermissionUtils.
     */
    public PermissionHelper getPermissionUtils() {
        if (mPermissionUtils == null) {
            mPermissionUtils = new PermissionHelper(this);
        }
        return mPermissionUtils;
    }

    public void setOnResumeListener(OnResumeCallback onResumeListener) {
        this.onResumeListener = onResumeListener;
    }

    public void setPermissionUtils(PermissionHelper mPermissionUtils) {
        this.mPermissionUtils = mPermissionUtils;
    }
}
