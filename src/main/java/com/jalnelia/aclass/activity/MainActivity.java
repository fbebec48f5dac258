/*
 * Hosts the three bottom-tab pages in one container and asks for the client URL config on
 * creation. Tab selection drives showPage, which adds each page under a fixed tag on first use and
 * afterwards only shows or hides it, so every page keeps its state while hidden. The URL-config
 * result comes back through onResultBuilder, whose success callback hands the config to
 * onClientUrlConfig for getClientUrlConfig; until then it is null. onCreate also opens the long
 * link, and logout leads back to login.
 */
package com.jalnelia.aclass.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.fragment.CourseViewPagerFragment;
import com.jalnelia.aclass.fragment.MineFragment;
import com.jalnelia.aclass.view_model.MainViewModel;
import com.luck.picture.lib.R;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.data_module.enitiy.ClientUrlConfig;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;

import kotlin.Unit;

/**
 * Home screen after login: the course lists, the cloud drive and the MINE page as bottom tabs. It
 * makes the first long-link connection and is where a logout returns to the login screen.
 */
@Route(path = "/pxx/activity/mainActivity")
public class MainActivity extends BaseEyeProtectActivity {

    /**
     * Tag of each tab's page, indexed like the tabs; the FragmentManager finds pages by these
     * tags, including pages it restored after recreation, so no page is added twice.
     */
    private static final String[] pageTags = {"course", "cloud", "mine"};

    private MainViewModel viewModel;

    private ClientUrlConfig clientUrlConfig;

    /**
     * -1 matches no tab, so the first showPage(0) is never skipped; after recreation it is -1
     * again, so page 0 is shown and the others are hidden.
     */
    private int currentPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TabLayout tabBar = findViewById(R.id.main_tab_bar);
        tabBar.addTab(tabBar.newTab().setText(R.string.main_tab_course));
        tabBar.addTab(tabBar.newTab().setText(R.string.main_tab_cloud));
        tabBar.addTab(tabBar.newTab().setText(R.string.main_tab_mine));
        tabBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener was added after the tabs, so the first tab's initial selection never
        // reached it, and page 0 is shown directly here.
        showPage(0);

        viewModel = new ViewModelProvider(this).get(MainViewModel.class);
        // The result observer is registered before getUrlConfig below starts the request.
        ResultBuilderKt.observeState(viewModel.getUrlConfigResult(), this, new MainActivityResultCallback(this));
        // No caller names the keys it reads, so every entry the server has is asked for.
        viewModel.getUrlConfig(new String[0]);

        YKApplication.connectWebsocket();
    }

    /**
     * Index 0 gives the course pager and 1 the routed cloud home; any other index gives MINE. The
     * routed page is cast from navigation(), and showPage checks it for null.
     */
    private Fragment createPage(int index) {
        switch (index) {
            case 0:
                return new CourseViewPagerFragment();
            case 1:
                return (Fragment) ARouter.getInstance().build("/cloud/CLOUD_HOME").navigation();
            default:
                return new MineFragment();
        }
    }

    /**
     * Shows the page of the tab at index; pages are made once and kept while hidden.
     */
    private void showPage(int index) {
        if (index == currentPage) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < pageTags.length; i++) {
            Fragment page = fm.findFragmentByTag(pageTags[i]);
            if (i == index) {
                if (page == null) {
                    page = createPage(i);
                    // A null page adds nothing; the other pages are still hidden.
                    if (page != null) {
                        transaction.add(R.id.main_container, page, pageTags[i]);
                    }
                } else {
                    transaction.show(page);
                }
            } else if (page != null) {
                transaction.hide(page);
            }
        }
        // commitAllowingStateLoss lets a tab switch commit even after the state was saved, at the
        // cost that this change may not be restored.
        transaction.commitAllowingStateLoss();
        currentPage = index;
    }

    /**
     * Only the success case gets a handler, MainActivityClientUrlCallback; null is returned in
     * place of Unit.
     */
    public Unit onResultBuilder(ResultBuilder builder) {
        builder.setOnSuccess(new MainActivityClientUrlCallback(this));
        return null;
    }

    public void onClientUrlConfig(ClientUrlConfig config) {
        clientUrlConfig = config;
    }

    public ClientUrlConfig getClientUrlConfig() {
        return clientUrlConfig;
    }

    /**
     * Clears the auto-login flags and the current user, opens the login screen and closes the home
     * screen.
     */
    public void logout() {
        YKApplication.getInstance().putBoolean("auto_login_qa", false);
        YKApplication.getInstance().putBoolean("auto_login", false);
        UserLiveData.Companion.getInstance().setValue(new UserInfo());
        ARouter.getInstance().build("/login/activity/SmsLoginActivity").navigation();
        finish();
    }
}
