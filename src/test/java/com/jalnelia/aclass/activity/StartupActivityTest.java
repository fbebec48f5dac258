package com.jalnelia.aclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.base.activity.SingleFragmentActivity;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.fragment.H5PageFragment;
import com.jalnelia.aclass.view.UpdateDialog;
import com.velnovio.login.activity.PadSmsLoginActivity;
import com.velnovio.login.activity.SmsLoginActivity;
import com.velnovio.proxy.ServiceLocator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import host.AppRun;
import standin.server.StandInServer;

/** The app's start, the update check, the phone/pad route rewrite and the sub-page host. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    /**
     * A new server for each test, so each one can set its own version or stop it without touching
     * the next.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the class name of the next started activity, or null when nothing was started.
     */
    private String nextActivity() {
        Intent next = AppRun.nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    private UpdateDialog updateDialog() {
        Dialog[] dialog = new Dialog[1];
        // Polls the latest dialog until it is an UpdateDialog. If the wait gives up, the last
        // dialog seen is cast anyway: no dialog yields null, and a different dialog type fails the
        // cast.
        AppRun.waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) instanceof UpdateDialog);
        return (UpdateDialog) dialog[0];
    }

    @Test
    public void appStartRegistersServicesAndRoutesAndShowsTheLogo() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof YKApplication);
        assertNotNull(ServiceLocator.getHostEnvironment());
        // Building and completing a postcard resolves the route through the registered table
        // without navigating.
        Postcard postcard = ARouter.getInstance().build("/login/activity/SmsLoginActivity");
        LogisticsCenter.completion(postcard);
        assertEquals(SmsLoginActivity.class, postcard.getDestination());

        // setup() runs create through resume, so the logo check sees the laid-out screen.
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(com.luck.picture.lib.R.id.startup_icon).getVisibility());
    }

    @Test
    public void noNewerVersionGoesOnToLogin() {
        Robolectric.buildActivity(StartupActivity.class).setup();
        // No dialog comes between startup and login here.
        assertEquals(SmsLoginActivity.class.getName(), nextActivity());
    }

    @Test
    public void newerVersionShowsTheUpdateDialogAndCloseGoesOn() {
        server.setVersion("1.2.0.0", 0);
        Robolectric.buildActivity(StartupActivity.class).setup();
        UpdateDialog dialog = updateDialog();
        assertNotNull(dialog);
        View close = dialog.findViewById(com.luck.picture.lib.R.id.update_close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertEquals(SmsLoginActivity.class.getName(), nextActivity());
    }

    @Test
    public void updateDownloadsTheFileAndAsksToInstallIt() throws Exception {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Package installs are allowed, so the test follows the path where the app may request an
        // install.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        server.setVersion("1.2.0.0", 0);
        Robolectric.buildActivity(StartupActivity.class).setup();
        UpdateDialog dialog = updateDialog();
        dialog.findViewById(com.luck.picture.lib.R.id.update_confirm).performClick();
        // Robolectric records started services without running them; this runs the download, whose
        // end starts the ACTION_VIEW intent for the APK MIME type.
        AppRun.startNextService();
        Intent install = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void forcedUpdateHasNoClose() {
        // Force flag 1, with a "v"-prefixed version: the dialog must still show, but with no
        // visible close.
        server.setVersion("v1.1.0.1", 1);
        Robolectric.buildActivity(StartupActivity.class).setup();
        UpdateDialog dialog = updateDialog();
        assertNotNull(dialog);
        assertTrue(dialog.findViewById(com.luck.picture.lib.R.id.update_close).getVisibility() != View.VISIBLE);
    }

    @Test
    public void failedCheckGoesOnToLogin() {
        // With the server stopped, the version check fails and startup must still go on to login.
        server.stop();
        Robolectric.buildActivity(StartupActivity.class).setup();
        assertEquals(SmsLoginActivity.class.getName(), nextActivity());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void hdModeOpensThePadTwin() throws Exception {
        // Each route is resolved twice: completion gives the phone destination, and navigation
        // under this sw800dp landscape configuration must start a Pad-prefixed subclass of it.
        String[] routes = {"/login/activity/SmsLoginActivity", "/pxx/activity/mainActivity",
                "/pxx/activity/LoadPlaybackActivity", "/pxx_c/activity/FgtActivity", "/pxx/activity/ForceEditNameActivity",
                "/pxx/activity/EditNameActivity", "/pxx/activity/PrivacyActivity", "/cloud/activityCloudFileUploadActivity",
                "/pxx/activity/CourseActivity", "/pxx/activity/StartupActivity"};
        for (String route : routes) {
            Postcard phone = ARouter.getInstance().build(route);
            phone.setPath(route);
            LogisticsCenter.completion(phone);
            // Every route navigates with an empty courseInfo extra through the application
            // context; the started intent is then taken from AppRun.
            ARouter.getInstance().build(route).withSerializable("courseInfo", new com.velnovio.data_module.enitiy.ConnectCourse())
                    .navigation(RuntimeEnvironment.getApplication());
            Intent next = AppRun.nextStarted();
            assertNotNull(route, next);
            Class<?> twin = Class.forName(next.getComponent().getClassName());
            // The Pad name prefix and being a subclass of the phone destination together mark the
            // twin.
            assertTrue(route, twin.getSimpleName().startsWith("Pad") && phone.getDestination().isAssignableFrom(twin));
            // Only these three twins are actually opened, to check that they start from the
            // rewritten intent.
            if (route.contains("SmsLogin") || route.contains("Privacy") || route.contains("Startup")) {
                assertNotNull(AppRun.open(next));
            }
        }
    }

    @Test
    public void subPageHostOpensTheFragmentRouteWithItsArguments() throws Exception {
        Bundle args = new Bundle();
        args.putString("title", "About");
        args.putString("url", server.baseUrl() + "files/netdisk_desc.html");
        SingleFragmentActivity.startFragmentWithArgs(RuntimeEnvironment.getApplication(), "/pxx/h5page", args);
        Intent next = AppRun.nextStarted();
        assertEquals(SingleFragmentActivity.class.getName(), next.getComponent().getClassName());
        SingleFragmentActivity host = AppRun.open(next);
        // The host holds the route's fragment as the first one in its manager.
        H5PageFragment page = (H5PageFragment) host.getSupportFragmentManager().getFragments().get(0);
        assertEquals("About", page.getArguments().getString("title"));
    }
}
