/*
 * Template for fragments. onCreateView wraps the subclass layout in a FrameLayout root and
 * optionally pads it for the status bar. It then calls initListener, initView and initData in that
 * order, setting viewCreated before initData. The class also offers screen-size helpers and a
 * permission helper that it shares with the hosting BaseActivity.
 */
package com.velnovio.framework.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.velnovio.base.observers.DestroyComponentObserver;
import com.velnovio.framework.activity.BaseActivity;
import com.velnovio.utils.PermissionHelper;
import com.velnovio.utils.statusbar.StatusBarHelper;

/**
 * Fragment基本类
 */
public abstract class BaseFragment extends Fragment implements DestroyComponentObserver.DestroyCallback {

    /**
     * Wrapper around the inflated layout; findViewById2 searches within it.
     */
    protected FrameLayout rootView;
    protected Activity activity;
    private PermissionHelper permissionUtils;
    protected boolean viewCreated = false;

    public abstract void onViewDestroyed();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void destroy() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getLifecycle().addObserver(new DestroyComponentObserver());
        rootView = new FrameLayout(getContext());
        // A layout id of 0 leaves the root empty, for subclasses that build their views in code.
        if (getLayoutId() != 0) {
            // attachToRoot is false, so the view takes the container's layout params but is added
            // to the wrapper instead of the container.
            View view = inflater.inflate(getLayoutId(), container, false);
            rootView.addView(view);
        }
        if (isStatusBarEnabled()) {
            StatusBarHelper.applyStatusBarPadding(rootView);
        }
        //将view的一切点击事件都拦截处理
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Order matters: listeners first, then views, then data. viewCreated is already true when
        // initData runs, so code in initData sees isViewCreated return true.
        initListener();
        initView(rootView);
        viewCreated = true;
        initData();
        return rootView;
    }

    protected boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * When status bar padding is on, colouring the root also paints the padded strip behind the
     * status bar. Otherwise the window's status bar colour is set directly, and only on Lollipop
     * or later.
     */
    public void setStatusBarColor(int color) {
        if (isStatusBarEnabled()) {
            rootView.setBackgroundColor(color);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getActivity().getWindow().setStatusBarColor(color);
            }
        }

    }

    public <T extends View> T findViewById2(int id) {
        return rootView.findViewById(id);
    }

    protected abstract int getLayoutId();

    protected void initListener() {

    }

    protected abstract void initView(View root);

    protected abstract void initData();

    /**
     * Created once and also handed to the host activity, which must be a BaseActivity or the cast
     * throws ClassCastException.
     */
    public PermissionHelper getPermissionUtils() {
        if (permissionUtils == null) {
            permissionUtils = new PermissionHelper(getActivity());
            ((BaseActivity) getActivity()).setPermissionUtils(permissionUtils);
        }
        return permissionUtils;
    }

    /**
     * Pixel sizes come from the context's display metrics, so the fragment must be attached;
     * getContext returns null otherwise.
     */
    public int getScreenWidth() {
        return getDisplayMetrics2(getContext()).widthPixels;
    }

    public int getScreenHeight() {
        return getDisplayMetrics2(getContext()).heightPixels;
    }

    public DisplayMetrics getDisplayMetrics2(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics;
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

}
