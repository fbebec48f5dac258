/*
 * Opens the web-backed and info pages under Robolectric. About us is reached from the Mine rows,
 * the H5 and homework pages are started directly by route with URL arguments, and the
 * parent-monitor and screen-casting pages are opened from their rows. Pages are checked by the URL
 * their WebView loaded, by their title text views, and by HTTP status codes fetched from the
 * class-wide server. The H5 tests send bridge messages through AppRun.pageSends and follow the
 * activities each message starts. Login and row lookup reuse MineJobsTest's static helpers.
 */
package com.jalnelia.aclass.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.base.activity.SingleFragmentActivity;
import com.jalnelia.aclass.homework.H5HomeworkFragment;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.luck.picture.lib.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import host.AppRun;
import standin.server.StandInServer;

/** M11 about us, M12 H5 pages and their bridge, M13 parent monitor and brand guides. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobsTest {

    /**
     * Shared by the class through AppRun.classServer, as in the other job tests.
     */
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

    private static FragmentActivity openRow(MineFragment mine, String title) throws Exception {
        MineJobsTest.row(mine.getView(), title).performClick();
        // A row click only records the started intent; AppRun.open then creates the activity it
        // names.
        return AppRun.open(AppRun.nextStarted());
    }

    private static String text(FragmentActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int status(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Only the status line is read. disconnect in finally releases the connection whether
            // or not the request fails.
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensTheAgreementsAndTheCertificate() throws Exception {
        MineFragment mine = MineJobsTest.openMine("13800000001");
        FragmentActivity about = openRow(mine, "About us");
        assertEquals("V1.1.0", text(about, R.id.tv_version));

        int[] links = {R.id.tv_user_agreement, R.id.tv_privacy_agreement};
        String[] titles = {about.getString(R.string.user_agreement), about.getString(R.string.privacy_agreement)};
        for (int i = 0; i < links.length; i++) {
            Thread.sleep(1100); // taps a second apart (the app ignores a tap within a second of the last)
            about.findViewById(links[i]).performClick();
            FragmentActivity page = AppRun.open(AppRun.nextStarted());
            WebView web = page.findViewById(com.base.common.ViewIds.webView);
            String url = shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.startsWith(server.baseUrl()) && url.endsWith(".html"));
            // The loaded URL must point to the server's files and also be served with status 200.
            assertEquals(200, status(url));
            assertEquals(titles[i], text(page, com.base.common.ViewIds.titleView));
            page.findViewById(com.base.common.ViewIds.backButton).performClick();
            // The title bar's back button finishes the agreement page, so the next link starts
            // from About us again.
            assertTrue(page.isFinishing());
        }

        Thread.sleep(1100);
        about.findViewById(R.id.v_quality_certificate).performClick();
        Intent certificate = AppRun.nextStarted();
        // The certificate link opens the single-fragment host with the quality-certificate route
        // rather than a web page.
        assertEquals("/pxx/QUALITY_CERTIFY", certificate.getStringExtra("fragmentId"));
        FragmentActivity page = AppRun.open(certificate);
        assertEquals(page.getString(R.string.str_quality_certificate), text(page, R.id.common_title));
        assertNotNull(page.findViewById(R.id.iv_certify));
    }

    @Test
    public void h5PageOpensTheNextPageTheBridgeAsksFor() throws Exception {
        Bundle args = new Bundle();
        args.putString("url", server.baseUrl() + "files/netdisk_desc.html");
        args.putString("title", "Drive");
        // The "url" and "title" arguments become the page's loaded URL and its title text.
        SingleFragmentActivity.startFragmentWithArgs(RuntimeEnvironment.getApplication(), "/pxx/h5page", args);
        FragmentActivity page = AppRun.open(AppRun.nextStarted());
        WebView web = page.findViewById(com.base.common.ViewIds.webView);
        assertEquals(server.baseUrl() + "files/netdisk_desc.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Drive", text(page, com.base.common.ViewIds.titleView));

        // A message without a command is dropped; cmd 1 opens the page it names with its title bar.
        AppRun.pageSends(web, null, "{\"url\":\"x\"}");
        // No started activity follows the message without "cmd", which shows it was dropped.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        String next = server.baseUrl() + "files/create_paper_x.html";
        // showNav "1" with bcNavTitle opens the next page with a visible title bar reading that
        // title.
        AppRun.pageSends(web, null, "{\"cmd\":1,\"url\":\"" + next + "\",\"showNav\":\"1\",\"bcNavTitle\":\"Paper\"}");
        FragmentActivity second = AppRun.open(AppRun.nextStarted());
        WebView secondWeb = second.findViewById(com.base.common.ViewIds.webView);
        assertEquals(next, shadowOf(secondWeb).getLastLoadedUrl());
        assertEquals("Paper", text(second, com.base.common.ViewIds.titleView));
        assertEquals(View.VISIBLE, second.findViewById(com.base.common.ViewIds.titleContainer).getVisibility());

        // Without showNav the title bar is hidden.
        AppRun.pageSends(secondWeb, null, "{\"cmd\":1,\"url\":\"" + next + "\"}");
        FragmentActivity third = AppRun.open(AppRun.nextStarted());
        assertEquals(View.GONE, third.findViewById(com.base.common.ViewIds.titleContainer).getVisibility());
        // With no title bar's back, the back key leaves the page that has no history.
        third.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        third.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(third.isFinishing());
    }

    @Test
    public void homeworkPageLoadsItsUrlAndReloadsWhenTheOrgChanges() throws Exception {
        Bundle args = new Bundle();
        args.putString("url", server.baseUrl() + "files/create_paper_y.html");
        SingleFragmentActivity.startFragmentWithArgs(RuntimeEnvironment.getApplication(), "/pxx/h5homework", args);
        FragmentActivity page = AppRun.open(AppRun.nextStarted());
        H5HomeworkFragment homework = MineJobsTest.fragment(page, H5HomeworkFragment.class);
        WebView web = homework.getView().findViewById(com.base.common.ViewIds.webView);
        assertEquals(server.baseUrl() + "files/create_paper_y.html", shadowOf(web).getLastLoadedUrl());
        // Reloads are counted from here, so only the one caused by the org change is measured.
        int reloads = shadowOf(web).getReloadInvocations();
        LiveEventBus.get("org_id").post(2);
        // Posting a new org id on the "org_id" bus must reload the page exactly once.
        assertTrue(AppRun.waitFor(() -> shadowOf(web).getReloadInvocations() == reloads + 1));
    }

    @Test
    public void parentMonitorListsBrandsAndEachOpensItsGuide() throws Exception {
        MineFragment mine = MineJobsTest.openMine("13800000001");
        FragmentActivity monitor = openRow(mine, "Parental controls");
        // The brand rows use the same item_name titles, so MineJobsTest.row finds a brand by its
        // localized name inside the brand container.
        View brand = MineJobsTest.row(monitor.findViewById(R.id.brand_container), monitor.getString(R.string.str_brand_vivo));
        brand.performClick();
        Intent guide = AppRun.nextStarted();
        // The brand travels inside the "arguments" bundle extra of the guide intent.
        assertEquals("vivo", guide.getBundleExtra("arguments").getString("brand"));
        FragmentActivity page = AppRun.open(guide);
        // The guide's title is the device format string filled with the brand's display name.
        assertEquals(String.format(page.getString(R.string.str_monitor_device), page.getString(R.string.str_brand_vivo)),
                text(page, R.id.common_title));

        // The screen-casting row is opened from the same Mine fragment after the guide page was
        // opened.
        FragmentActivity touping = openRow(mine, "Screen casting");
        assertEquals(touping.getString(R.string.str_touping), text(touping, R.id.common_title));
    }
}
