/*
 * Runs the same nickname editor as its parent, but as a step the user cannot leave with the back
 * button. Its update request uses its own builder callback, and saveName2 stores the new nickname
 * the way the parent's saveName does, then opens the main page instead of returning a result.
 */
package com.jalnelia.aclass.activity;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.utils.JsonUtils2;
import com.jalnelia.aclass.utils.AppEnvironment;
import com.luck.picture.lib.R;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.api.UserInfoProvider;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.login.database.KeyValueDao;
import com.velnovio.proxy.ServiceLocator;

import kotlin.Unit;

@Route(path = "/pxx/activity/ForceEditNameActivity")
public class ForceEditNameActivity extends EditNameActivity {

    private final String tag2 = ForceEditNameActivity.class.getSimpleName();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // hide back button
        findViewById(R.id.common_back).setVisibility(View.GONE);
    }

    /**
     * Overrides the request so that the parent's save flow reaches ForceEditNameBuilderCallback.
     */
    @Override
    protected void requestNameChange(final String name) {
        getMineViewModel().updateUserName(name,
                new ForceEditNameBuilderCallback(this, name));
    }

    public Unit saveName2(String name, Object o) {
        ServiceLocator.getService(UserInfoProvider.class).getUserInfo().setNickName(name);
        KeyValueDao dao = new KeyValueDao(this);

        UserInfo userInfo = ServiceLocator.getService(UserInfoProvider.class).getUserInfo();
        int networkType = AppEnvironment.convertNetworkType(AppEnvironment.peekInstance().getNetworkType());
        // Same fallback as the parent: a converted network type of 0 or less becomes 2.
        if (networkType <= 0) {
            networkType = 2;
        }

        dao.updateValue(networkType, JsonUtils2.toJson(userInfo));

        // go main page
        ARouter.getInstance().build("/pxx/activity/mainActivity").navigation();
        finish();
        return null;
    }

    /**
     * Private, so it does not override the parent's method of the same name; bindResult3 is the
     * public entry that attaches ForceEditNameResultCallback.
     */
    private Unit bindResultCallback(String name, ResultBuilder builder) {
        builder.setOnSuccess(new ForceEditNameResultCallback(this, name));
        return null;
    }

    public Unit bindResult3(String name, ResultBuilder builder) {
        bindResultCallback(name, builder);
        return null;
    }
}
