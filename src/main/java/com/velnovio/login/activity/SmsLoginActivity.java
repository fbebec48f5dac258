/*
 * Runs phone-and-password login: onCreate restores the selected server and a remembered phone
 * number from stored preferences, the saved user record and the launching intent, then shows
 * PasswordLoginFragment. setupWindow subscribes to the view model's login result; success flows
 * through ResultBuilderCallback and LoginUserCallback to completeLogin, which publishes and stores
 * the user and routes onward, while failures show the message in the fragment. Fragment operations
 * requested after state is saved are queued in pendingActions and replayed in onPostResume. Seven
 * rapid taps on a view can open a popup that switches the server environment.
 */
package com.velnovio.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.common.utils.ActivityUtils;
import com.base.utils.JsonUtils2;
import com.velnovio.base.utils.BaseUtils;
import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.ResultBuilderKt;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.framework.activity.BaseVMActivity;
import com.velnovio.login.LoginColors;
import com.velnovio.login.LoginLayoutIds;
import com.velnovio.login.LoginStringIds;
import com.velnovio.login.LoginViewIds;
import com.velnovio.login.database.KeyValueDao;
import com.velnovio.login.fragment.PasswordLoginFragment;
import com.velnovio.login.view.EnvironmentPopup;
import com.velnovio.login.view.PrivacyCheckView;
import com.velnovio.login.view_model.SmsLoginViewModel;
import com.velnovio.proxy.ServiceLocator;
import com.velnovio.utils.statusbar.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

@Route(path = "/login/activity/SmsLoginActivity")
public class SmsLoginActivity extends BaseVMActivity<SmsLoginViewModel, ViewDataBinding> implements EnvironmentPopup.OnEnvSelectListener {

    private PasswordLoginFragment loginFragment;

    private Handler handler;

    private EnvironmentPopup backDoorPopup;

    /**
     * Server environment id; starts at 1 and is replaced by the stored "server_id" in
     * initAccountFromStore or by a popup choice. It also selects the key under which the user
     * record is stored.
     */
    private int serverType = 1;

    /**
     * Built during field initialization, before onCreate; holds the logged-in user's JSON under an
     * int key derived from serverType.
     */
    private KeyValueDao userStore = new KeyValueDao(this);

    /**
     * Set by initUi so onVerifyResult can tell whether the UI still has to be built.
     */
    private boolean initialized = false;

    private int backDoorClickCount = 0;

    /**
     * One shared instance, so removeCallbacks in openBackDoor cancels the reset posted by the
     * previous tap.
     */
    private Runnable resetClickCountRunnable = this::resetBackDoorCount;

    /**
     * Fragment work deferred while the FragmentManager state is saved; onPostResume runs only the
     * last entry.
     */
    private List<Runnable> pendingActions = new ArrayList<>();

    /**
     * Prefilled into the fragment; set from the saved user, then overridden by the intent's
     * "login_account" extra.
     */
    private String phoneNumber;

    private String passWord;

    @Nullable
    @Override
    public Integer getLayoutId() {
        // Returning null leaves layout inflation to initUi, which calls setContentView itself.
        return null;
    }

    @Override
    public void initView(@Nullable Bundle bundle) {

    }

    public SmsLoginViewModel getViewModel() {
        // ViewModelProvider returns the same instance for this activity on every call, so repeated
        // calls share one view model.
        return new ViewModelProvider(this).get(SmsLoginViewModel.class);
    }

    @Override
    public void setupWindow() {
        super.setupWindow();
        // Each login result is delivered to onResultBuilt, which wires the success and failure
        // handlers below.
        ResultBuilderKt.observeState(getViewModel().getLoginResult(), this, new ResultBuilderCallback(this));
    }

    public Unit onResultBuilt(ResultBuilder builder) {
        setupResultBuilder(builder);
        return null;
    }


    private Unit setupResultBuilder(ResultBuilder builder) {

        builder.setOnSuccess(new LoginUserCallback(this));

        builder.setOnFailedOrError(new Function3<Integer, String, Throwable, Boolean>() {
            @Override
            public Boolean invoke(Integer integer, String errorMsg, Throwable throwable) {
                return onVerifyResult(integer, errorMsg, throwable);
            }
        });
        return null;
    }

    public Unit onUserLoaded(UserInfo userInfo) {
        onLoginSuccess(userInfo);
        return null;
    }


    private Unit onLoginSuccess(UserInfo userInfo) {
        completeLogin(userInfo);
        return null;
    }


    /**
     * Returns true for every failure, whatever the code or throwable.
     */
    private Boolean onVerifyResult(Integer code, String msg, Throwable throwable) {


        // Builds the UI first if it was never set up, so a fragment exists to show the message.
        if (!initialized) {

            initUi();
        }

        if (loginFragment != null) {
            loginFragment.showError(msg);
        }

        return true;
    }


    public void completeLogin(UserInfo accountInfo) {
        // 全局变量个人信息
        UserLiveData.Companion.getInstance().postValue(accountInfo);
        // saveLoginInfo keys the stored record by the current serverType.
        saveLoginInfo(accountInfo);

        ServiceLocator.getPreferenceStore().putString("user_account", accountInfo.getPhone());
        ServiceLocator.getHostEnvironment().onSessionEnd();

        // Matches a non-empty name made only of ASCII letters and CJK ideographs U+4E00 to U+9FA5:
        // "Anna" goes to the main screen, while "Anna 2" or an empty name fails and routes to
        // ForceEditNameActivity. A null display name throws here.
        Pattern pattern = Pattern.compile("^[a-zA-Z\u4E00-\u9FA5]+$");

        if (pattern.matcher(accountInfo.getDisplayName()).matches()) {
            ARouter.getInstance().build("/pxx/activity/mainActivity").navigation();

        } else {
            ARouter.getInstance().build("/pxx/activity/ForceEditNameActivity").navigation();
        }

        // The login screen closes after either navigation.
        finish();
    }

    private void saveLoginInfo(UserInfo loginInfo) {

        ServiceLocator.getPreferenceStore().putBoolean("auto_login", true);

        ServiceLocator.getPreferenceStore().putInt("server_id", serverType);

        // Same key rule as readSavedUser: if getProgress returns 0 or less, the key falls back to
        // 2, so both methods must stay in step or the saved user will not be found.
        int key = ServiceLocator.getProgressTracker().getProgress(serverType);

        key = (key > 0) ? key : 2;

        // A missing key is inserted; an existing one has its JSON replaced.
        if (userStore.queryValue(key) == null) {
            userStore.insertValue(key, JsonUtils2.toJson(loginInfo));
        } else {
            userStore.updateValue(key, JsonUtils2.toJson(loginInfo));
        }
    }

    /**
     * 发起登录请求
     */
    public void submitLogin(String phoneNumber, String password) {
        getViewModel().login(phoneNumber, password);
    }

    private void enqueuePending(Runnable runnable) {

        pendingActions.add(runnable);
    }

    private void readLoginAccount(Intent intent) {

        // Only a non-null extra changes the fields; otherwise the values from initAccountFromStore
        // remain.
        UserInfo account = (UserInfo) intent.getSerializableExtra("login_account");

        if (account != null) {

            // An empty phone switches to the alternate userPhone and pwd fields.
            if (TextUtils.isEmpty(account.getPhone())) {
                phoneNumber = account.getUserPhone();
                passWord = account.getPwd();
            } else {
                phoneNumber = account.getPhone();
                passWord = account.getPassword();
            }

        }
    }

    private void showSmsFragment() {

        // phoneNumber may be null; passWord is added only when non-empty, so otherwise the
        // fragment sees no such key.
        Bundle bundle = new Bundle();

        bundle.putString("phoneNumber", phoneNumber);

        if (!TextUtils.isEmpty(passWord)) {
            bundle.putString("passWord", passWord);
        }

        loginFragment = PasswordLoginFragment.newInstance(bundle);

        // replace without addToBackStack, so a later call such as from onNewIntent swaps in a
        // fresh fragment instead of stacking them.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(LoginViewIds.fragmentContainer, loginFragment)
                .commit();
    }

    private void popBackStackSafely() {
        FragmentManager fm = getSupportFragmentManager();

        // popBackStackImmediate throws IllegalStateException after state is saved, so the pop is
        // deferred to onPostResume.
        if (fm.isStateSaved()) {
            enqueuePending(new Runnable() {
                @Override
                public void run() {
                    getSupportFragmentManager().popBackStackImmediate();
                }
            });
        } else {
            fm.popBackStackImmediate();
        }
    }

    @Override
    public void onBackPressed() {

        FragmentManager fm = getSupportFragmentManager();

        // Pops fragment entries first and falls through to the default back handling only when the
        // back stack is empty.
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            popBackStackSafely();
            return;
        }

        super.onBackPressed();

    }

    private void initAccountFromStore() {

        // Reads the stored server before readSavedUser, because the saved user's key depends on
        // serverType.
        serverType = ServiceLocator.getPreferenceStore().getInt("server_id", serverType);

        ServiceLocator.getServerSelector().setServer(serverType);

        UserInfo accountInfo = readSavedUser();

        if (accountInfo != null) {

            if (TextUtils.isEmpty(accountInfo.getPhone())) {

                phoneNumber = accountInfo.getUserPhone();
            } else {
                phoneNumber = accountInfo.getPhone();
            }
        }

        // Runs last so an account in the launching intent overrides the stored phone number.
        readLoginAccount(getIntent());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State must be loaded before initUi, which passes phoneNumber and passWord into the
        // fragment.
        initAccountFromStore();

        initUi();
    }

    private void initUi() {

        initialized = true;

        // Created on the thread running initUi; openBackDoor relies on it being non-null.
        handler = new Handler();

        setContentView(LoginLayoutIds.smsLoginLayout);

        ActivityUtils.init(this);

        StatusBarHelper.setTransparentStatusBar(this);

        StatusBarHelper.setStatusBarDarkMode(this, true);

        BaseUtils.INSTANCE.setLightStatusBar(this, false);

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager != null) {

            // A fragment transaction after state save would throw, so showing the fragment is
            // queued instead.
            if (fragmentManager.isStateSaved()) {

                enqueuePending(
                        new Runnable() {
                            @Override
                            public void run() {
                                showSmsFragment();
                            }
                        }
                );
            } else {

                showSmsFragment();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backDoorPopup != null && backDoorPopup.isShowing()) {
            backDoorPopup.dismiss();
            backDoorPopup = null;
        }

        // This static state on PrivacyCheckView's companion outlives the activity, so it is reset
        // here.
        PrivacyCheckView.Companion.getCheckBoxes().clear();

        PrivacyCheckView.Companion.setCheckedByDefault(false);
    }


    private void resetBackDoorCount() {

        if (backDoorClickCount > 0) {
            backDoorClickCount = 0;
        }

    }

    @Override
    public void onItemSelected(int environmentIdentify) {

        serverType = environmentIdentify;
        // Ids 0 to 2 are stored with a toast; any other id still changes serverType and the
        // selector but is not stored.
        switch (environmentIdentify) {
            case 0:
                ServiceLocator.getPreferenceStore().putInt("server_id", 0);

                Toast.makeText(this, getString(LoginStringIds.serverZeroStringId), Toast.LENGTH_SHORT).show();


                break;
            case 1:
                ServiceLocator.getPreferenceStore().putInt("server_id", 1);

                Toast.makeText(this, getString(LoginStringIds.serverOneStringId), Toast.LENGTH_SHORT).show();


                break;
            case 2:
                ServiceLocator.getPreferenceStore().putInt("server_id", 2);
                Toast.makeText(this, getString(LoginStringIds.serverTwoStringId), Toast.LENGTH_SHORT).show();
                break;
        }

        ServiceLocator.getServerSelector().setServer(serverType);

        // Changing server turns off auto login and calls finish on the progress tracker.
        ServiceLocator.getPreferenceStore().putBoolean("auto_login", false);

        ServiceLocator.getProgressTracker().finish();
    }

    // Seven quick taps open the server environment selector.
    public void openBackDoor(View view) {

        // Continues only when isFeatureOff returns true.
        if (!ServiceLocator.isFeatureOff()) return;

        if (backDoorClickCount < 0) return;
        backDoorClickCount++;

        // Each tap reschedules the reset 200 ms out, so taps must come less than 200 ms apart:
        // seven taps 150 ms apart reach 7 and open the popup, while a 250 ms pause after the third
        // lets the reset put the count back to 0.
        if (backDoorClickCount >= 7) {
            // Created once and reused; selectItem marks the current server before the popup is
            // shown.
            if (backDoorPopup == null) {
                backDoorPopup = new EnvironmentPopup(this, view, this);
            }

            backDoorPopup.selectItem(serverType);
            view.setEnabled(false);
            backDoorPopup.showAsDropDown(view, view.getWidth(), view.getHeight() / 2, Gravity.END | Gravity.CENTER_VERTICAL);
            backDoorClickCount = 0;
        } else {
            handler.removeCallbacks(resetClickCountRunnable);
            handler.postDelayed(resetClickCountRunnable, 200);
        }
    }


    public UserInfo readSavedUser() {

        String value = null;

        int progress = ServiceLocator.getProgressTracker().getProgress(serverType);
        // Same fallback to key 2 as saveLoginInfo.
        progress = (progress > 0) ? progress : 2;

        try {
            value = userStore.queryValue(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null or empty value yields null instead of being parsed.
        return !TextUtils.isEmpty(value) ? JsonUtils2.fromJson(value, UserInfo.class) : null;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        readLoginAccount(intent);

        // Replaces the fragment so it picks up the new account's phone and password.
        showSmsFragment();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (pendingActions == null || pendingActions.isEmpty()) {
            return;
        }

        // Only the most recent queued action runs; clear drops the earlier ones. If a back-stack
        // pop and then showSmsFragment were queued, only showSmsFragment executes.
        Runnable runnable = pendingActions.get(pendingActions.size() - 1);

        runnable.run();

        pendingActions.clear();
    }


    @Override
    public int eyeProtectColor() {
        return LoginColors.eyeProtectColor;
    }


}
