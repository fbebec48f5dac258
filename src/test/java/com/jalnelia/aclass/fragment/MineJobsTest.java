/*
 * Tests the Mine tab against a class-wide server: each test logs in with the saved password, opens
 * MainActivity by route and selects the third tab, then works through MineFragment's profile, rows
 * and avatar picker. Its package-level static helpers are shared: openMine, fragment, row, all and
 * toastText are used by WebPagesJobsTest too. row finds a settings row by its title text and
 * climbs to the clickable container. rightText reads a row's right-hand value, and toastText reads
 * the app's custom toasts. Results are checked as started intents, toasts, SpStore flags and files
 * served by the server.
 */
package com.jalnelia.aclass.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.base.utils.SpStore;
import com.google.android.material.tabs.TabLayout;
import com.jalnelia.aclass.activity.MainActivity;
import com.luck.picture.lib.R;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.AppRun;
import standin.server.StandInServer;

/** The mine page, its profile and rows. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /** One server for the class, as in MainScreenJobsTest (the user store keeps its first server). */
    private static StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.classServer(server);
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
        server = null;
    }

    /** Logs in with the saved password, opens the main screen and its Mine tab. */
    static MineFragment openMine(String phone) throws Exception {
        UserLiveData.Companion.getInstance().setValue(new UserInfo());
        UserLiveData.Companion.getInstance().updateLoginUserPwd(phone, "e99a18c428cb38d5f260853678922e03", null);
        // The login happens asynchronously in UserLiveData; the route is only navigated once the
        // user is permitted.
        assertTrue(AppRun.waitFor(() -> UserLiveData.Companion.getInstance().isPermitted()));
        ARouter.getInstance().build("/pxx/activity/mainActivity").navigation(RuntimeEnvironment.getApplication());
        MainActivity main = AppRun.open(AppRun.nextStarted());
        TabLayout tabs = main.findViewById(R.id.main_tab_bar);
        // Index 2 is the Mine tab of the three tabs checked in MainScreenJobsTest.
        tabs.getTabAt(2).select();
        return fragment(main, MineFragment.class);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // The scan keeps the last listed fragment of the type that has a view. If none appears,
        // the wait's result is ignored and null is returned.
        Fragment[] found = new Fragment[1];
        AppRun.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    /** The row whose title reads the text. */
    static View row(View root, String title) {
        for (View v : all(root)) {
            // The match needs both the item_name id and the exact title, so other TextViews with
            // the same text are skipped.
            if (v.getId() == R.id.item_name && title.contentEquals(((TextView) v).getText())) {
                View item = v;
                while (!item.isClickable()) item = (View) item.getParent();
                return item;
            }
        }
        throw new AssertionError("no row " + title);
    }

    static List<View> all(View view) {
        List<View> out = new ArrayList<>();
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(all(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The latest toast's text (the app's toasts carry their own text view). */
    static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // A toast without a custom view carries plain text, which Robolectric records. Otherwise
        // the first TextView found depth-first in its view holds the text.
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        for (View v : all(toast.getView())) {
            if (v instanceof TextView) return ((TextView) v).getText().toString();
        }
        return null;
    }

    private static String rightText(View row) {
        return ((TextView) row.findViewById(R.id.right_text)).getText().toString();
    }

    @Test
    public void minePageShowsTheProfileAndItsRowsOpenTheirPages() throws Exception {
        MineFragment mine = openMine("13800000001");
        View root = mine.getView();
        assertTrue(AppRun.waitFor(() -> "Teacher".contentEquals(((TextView) root.findViewById(R.id.nick_name)).getText())));
        assertEquals("13800000001", ((TextView) root.findViewById(R.id.phone_num)).getText().toString());
        // "First School" is the institution the server gives this account, shown as the
        // Institutions row's right text once loaded.
        assertTrue(AppRun.waitFor(() -> "First School".equals(rightText(row(root, "Institutions")))));

        // Each row opens the single-fragment host, and its "fragmentId" extra names the route of
        // the page shown.
        String[][] pages = {{"Institutions", "/pxx/INSTITUTIONS"}, {"Parental controls", "/pxx/PARENT_MONITOR"},
                {"Screen casting", "/pxx/BRAND_MONITOR"}, {"About us", "/pxx/ABOUT_US"}, {"Settings", "/pxx/SETTING"}};
        for (String[] page : pages) {
            row(root, page[0]).performClick();
            Intent next = AppRun.nextStarted();
            assertNotNull(page[0], next);
            // The row title is the assertion message, so a failure names the row that opened the
            // wrong page.
            assertEquals(page[0], page[1], next.getStringExtra("fragmentId"));
        }
    }

    @Test
    public void clearCacheShowsItsSizeAndClearsIt() throws Exception {
        java.io.File download = new java.io.File(com.jalnelia.aclass.utils.FileUtils.getDownloadDir(), "page.pdf");
        download.getParentFile().mkdirs();
        // A 3 MiB file (3,145,728 zero bytes) in the download directory makes the cache size
        // non-zero before the page opens.
        java.nio.file.Files.write(download.toPath(), new byte[3 * 1024 * 1024]);
        MineFragment mine = openMine("13800000001");
        View clear = row(mine.getView(), "Clear cache");
        // The expected text comes from the same size calculation and format the row uses, so the
        // check does not depend on how sizes are written.
        String size = com.jalnelia.aclass.utils.FileUtils.formatSize(com.jalnelia.aclass.utils.CacheManager.calcCacheSize());
        assertTrue(AppRun.waitFor(() -> size.equals(rightText(clear))));

        clear.performClick();
        assertTrue(AppRun.waitFor(() -> mine.getString(R.string.str_clear_cache_ok).equals(toastText())));
        // Measured after the success toast, so the row must show the cache size left after
        // clearing.
        String after = com.jalnelia.aclass.utils.FileUtils.formatSize(com.jalnelia.aclass.utils.CacheManager.calcCacheSize());
        assertTrue(AppRun.waitFor(() -> after.equals(rightText(clear))));
    }

    @Test
    public void eyeProtectToggleTintsTheScreenAndIsKept() throws Exception {
        MineFragment mine = openMine("13800000001");
        View toggle = row(mine.getView(), "Eye protection").findViewById(R.id.right_icon);
        assertFalse(toggle.isSelected());
        toggle.performClick();
        assertTrue(toggle.isSelected());
        // With a default of false, reading true proves the flag was actually stored.
        assertTrue(SpStore.getInstance(RuntimeEnvironment.getApplication()).getBoolean("eye_protect", false));
        ViewGroup content = mine.requireActivity().findViewById(android.R.id.content);
        // The tint is the last child added to the activity's content frame, and its background
        // colour is checked.
        View overlay = content.getChildAt(content.getChildCount() - 1);
        assertEquals(mine.getResources().getColor(R.color.eye_protect), ((ColorDrawable) overlay.getBackground()).getColor());

        // Kept: a new main screen opens tinted, and its toggle shows on.
        MineFragment again = openMine("13800000001");
        // Opening the Mine tab again builds a new MainActivity, which must re-apply the tint from
        // the stored flag.
        ViewGroup content2 = again.requireActivity().findViewById(android.R.id.content);
        View overlay2 = content2.getChildAt(content2.getChildCount() - 1);
        assertEquals(mine.getResources().getColor(R.color.eye_protect), ((ColorDrawable) overlay2.getBackground()).getColor());
        View toggle2 = row(again.getView(), "Eye protection").findViewById(R.id.right_icon);
        assertTrue(toggle2.isSelected());
        toggle2.performClick();
        // Turning the toggle off leaves the overlay in place but with colour 0.
        assertEquals(0, ((ColorDrawable) overlay2.getBackground()).getColor());
        // With a default of true here, reading false proves false was stored rather than the key
        // being missing.
        assertFalse(SpStore.getInstance(RuntimeEnvironment.getApplication()).getBoolean("eye_protect", true));
    }

    @Test
    public void changeAvatarFromTheGalleryUploadsAndReloadsIt() throws Exception {
        // The storage, media and camera permissions are granted first so the avatar flow's
        // permission checks pass in the test.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.CAMERA);
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "me.png");
        picture.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            // A 40×40 bitmap written as PNG gives the gallery result a real image file to upload.
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        MineFragment mine = openMine("13800000002");
        mine.getView().findViewById(R.id.iv_avatar).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.picker_gallery).performClick();
        Intent gallery = AppRun.nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // The picked file is returned as if the gallery activity had finished with RESULT_OK.
        org.robolectric.Shadows.shadowOf(mine.requireActivity()).receiveResult(gallery, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        // The upload is asynchronous. The user's photo URL changing from empty marks its
        // completion.
        assertTrue(AppRun.waitFor(() -> !UserLiveData.Companion.getInstance().getValue().getPhotoUrl().isEmpty()));
        String url = UserLiveData.Companion.getInstance().getValue().getPhotoUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "files/avatar/") && url.endsWith(".png"));
        byte[] served = new java.net.URL(url).openStream().readAllBytes();
        // Bytes 1 to 3 of a PNG file are the ASCII letters "PNG", so this shows the server stored
        // and serves the image itself.
        assertEquals("PNG", new String(served, 1, 3, java.nio.charset.StandardCharsets.US_ASCII));
    }
}
