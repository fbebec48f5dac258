/*
 * Hosts one routed fragment per activity: onCreate reads a route id and an optional arguments
 * bundle from the intent, sets full screen, status bar and notch padding, then builds the fragment
 * through ARouter and puts it in the container. Activity results are passed to the fragments in
 * the support manager, and key-up events go first to the earliest web-page fragment. The static
 * helpers start a route by id through ArouterExtensions.
 */
package com.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.common.BaseLayouts;
import com.base.common.CommonColorIds;
import com.base.common.ViewIds;
import com.base.common.extensions.ArouterExtensions;
import com.base.common.utils.ActivityUtils;
import com.velnovio.base.utils.NotchHelper;
import com.velnovio.base.utils.NotchPaddingHelper;
import com.velnovio.framework.activity.BaseActivity;
import com.velnovio.framework.fragment.BaseFragment;
import com.velnovio.proxy.web.WebProxyProvider;
import com.velnovio.utils.statusbar.StatusBarHelper;

import java.util.List;

/**
 * 使用新建Activity加载的方式承载Fragment
 */
@Route(path = "/pxx_c/activity/FgtActivity")
public class SingleFragmentActivity extends BaseActivity {



    /**
     * 直接用fragment的id启动
     */
    @Deprecated
    public static void startFragment(Context activity, String fragmentId) {
        // The route is chosen by fragmentId alone, and no bundle is sent with it.
        ArouterExtensions.navigate(ARouter.getInstance(), activity, fragmentId);
    }

    @Deprecated
    public static void startFragmentWithArgs(Context context, String fragmentId, Bundle data) {

        // Works like startFragment but also passes data to the navigation.
        ArouterExtensions.navigate(ARouter.getInstance(), context, fragmentId, data);
    }

    @Override
    public int eyeProtectColor() {
        return CommonColorIds.eyeProtectColor;
    }

    /**
     * 把Activity收到的返回结果分发给所有fragment的onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only fragments held directly by this activity's support manager are reached; their child
        // fragments get the result only if these fragments pass it on.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments.size() > 0) {
            for (Fragment f : fragments) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This bundle may be null; when present it controls full screen and status bar colour and
        // becomes the fragment's arguments.
        Bundle data = getIntent().getBundleExtra("arguments");
        boolean isFullScreen = false;
        // The key is read exactly as spelled, and a bundle without it counts as not full screen.
        if (data != null && data.getBoolean("FULL_SCREEEN", false)) {
            isFullScreen = true;
        }
        if (isFullScreen) {
            // Full screen is applied before setContentView, and it also turns off the notch
            // padding below.
            fullScreen();
        }
        setContentView(BaseLayouts.activityLayout);
        ActivityUtils.init(this);
        StatusBarHelper.setTransparentStatusBar(this);
        StatusBarHelper.setStatusBarDarkMode(this, true);
        // Padding is added to the container only when the device has a notch and the page is not
        // full screen.
        if (NotchHelper.INSTANCE.hasNotch(this) && !isFullScreen) {
            NotchPaddingHelper.INSTANCE.apply(findViewById(ViewIds.fragmentContainer), this);
        }

        // The transaction is opened before the id check; if the id is empty the activity finishes
        // and the transaction is never committed.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String fragmentId = getIntent().getStringExtra("fragmentId");
        if (TextUtils.isEmpty(fragmentId)) {
            finish();
            return;
        }
        // Routed pages stand on either base fragment (the web pages on com.base.fragment's, the
        // view-model pages on the framework's), so the route's fragment is taken as a Fragment.
        Fragment fragment = (Fragment) ARouter.getInstance().build(fragmentId).navigation();
        // Without a bundle the fragment gets no arguments and the status bar keeps the transparent
        // setup from above.
        if (data == null) {
            transaction.replace(ViewIds.fragmentContainer, fragment);
        } else {
            // Example: a bundle without status_bar_color falls back to
            // CommonColorIds.statusBarColor, while a bundle carrying another colour resource id
            // applies that id.
            int statusBarColor = data.getInt("status_bar_color", CommonColorIds.statusBarColor);
            fragment.setArguments(data);
            StatusBarHelper.setStatusBarColorRes(this, statusBarColor);
            transaction.replace(ViewIds.fragmentContainer, fragment);
        }
        // commit only schedules the transaction, so the fragment is attached after onCreate
        // returns rather than at once.
        transaction.commit();
    }

    // 把按键抬起事件交给第一个Web页面Fragment处理
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Fragments are checked in manager order; if none is a WebProxyProvider, the event goes
        // straight to the activity.
        for (int i = 0; i < fragments.size(); ++i) {
            Fragment f = fragments.get(i);
            if (f instanceof WebProxyProvider) {
                // Only the first web fragment sees the event; one it doesn't take (back with no page
                // history) goes on to the activity
                if (((WebProxyProvider)f).onKeyUp(keyCode, event)) {
                    return true;
                }
                break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
}
