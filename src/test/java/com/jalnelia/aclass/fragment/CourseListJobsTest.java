/*
 * Drives the app's main screen under Robolectric against a local server that the tests steer with
 * text commands, then reads what the course lists show back out of their bound item views. Each
 * test logs in through openMain, finds the list fragments with fragment, and acts through tap,
 * drag, network or pushes on the server's long link. It then polls with AppRun.waitFor until the
 * rows from shown match. The server is made in setUp and stopped in tearDown, and the disk is
 * registered as roomy each time, so only the low-storage test sees little space. Taps sleep in
 * real time, so tests take longer than their looper time suggests.
 */
package com.jalnelia.aclass.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.AppRun.find;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnelia.aclass.activity.MainActivity;
import com.jalnelia.aclasshd.fragment.CourseFragment;
import com.jalnelia.aclasshd.fragment.HistoryCourseFragment;
import com.lanrivex.res.ViewIds;
import com.lanrivex.res.databinding.ItemCellBinding;
import com.lanrivex.res.databinding.UserCardBinding;
import com.lanrivex.res.databinding.UserProfileBinding;
import com.luck.picture.lib.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.data_module.enitiy.CourseInfo;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppRun;
import standin.server.StandInServer;

/**
 * The course lists' refresh, paging and offline state, a teacher's courseware entry,
 * creating a classroom now, the history cards' playback and report buttons, and the entry's reason dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseListJobsTest {

    /**
     * Made per test by AppRun.server(); its text commands change course data, and its private
     * state is read back through serverState.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // 1 << 20 is 1,048,576 blocks of 4 KB, which is 4 GB free, well above the 300 MB the
        // low-storage test goes below.
        roomyDisk(1 << 20);
    }

    @After
    public void tearDown() {
        server.stop();
        AppRun.settle();
    }

    /** The device's storage: blocks of 4 KB, all free. */
    private static void roomyDisk(int blocks) {
        // Total, free and available blocks are the same count, and the three places the app may
        // read are registered alike, so any of them reports the same free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), blocks, blocks, blocks);
    }

    /**
     * Tests log in with 13800000001 where they expect the teacher's entries and with 13800000002
     * for the student's.
     */
    private MainActivity openMain(String phone) throws Exception {
        // Clears the user value to an empty UserInfo, then logs in with the given phone and the
        // fixed password value.
        UserLiveData.Companion.getInstance().setValue(new UserInfo());
        UserLiveData.Companion.getInstance().updateLoginUserPwd(phone, "e99a18c428cb38d5f260853678922e03", null);
        // If the user never counts as permitted, the test fails here rather than later on the main
        // screen.
        assertTrue(AppRun.waitFor(() -> UserLiveData.Companion.getInstance().isPermitted()));
        // Navigation goes through the router's path; the started intent is then taken and opened
        // by hand, since Robolectric only records started activities.
        ARouter.getInstance().build("/pxx/activity/mainActivity").navigation(RuntimeEnvironment.getApplication());
        Intent next = AppRun.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return AppRun.open(next);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // A one-slot array lets the lambda hand back what it found; the wait also needs the
        // fragment's view, because callers read views from it at once. If the wait runs out, the
        // last lookup is returned as it is, which may be null or have no view.
        T[] found = (T[]) new Fragment[1];
        AppRun.waitFor(() -> (found[0] = find(activity.getSupportFragmentManager().getFragments(), type)) != null
                && found[0].getView() != null);
        return found[0];
    }

    /** The list's item bindings top to bottom, with the list laid out tall enough to show them all. */
    private static List<Object> items(Fragment list) {
        // Exact 800 by 8000 pixel specs and a layout at that size make the RecyclerView bind rows
        // up to 8000 pixels high, not just what a default-sized list would fit; each child's tag
        // holds its item binding.
        RecyclerView rv = list.getView().findViewById(R.id.rv_list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 8000);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i).getTag());
        return out;
    }

    /** What the list shows: section headers as "# name", courses by name. */
    private static List<String> shown(Fragment list) {
        List<String> out = new ArrayList<>();
        for (Object item : items(list)) {
            // Three item types are read: headers, waiting-list cards and history cards, and any
            // other item is left out. A header whose tvDay shows Maths gives "# Maths".
            if (item instanceof ItemCellBinding) out.add("# " + ((ItemCellBinding) item).tvDay.getText());
            if (item instanceof UserProfileBinding) out.add(((UserProfileBinding) item).timeText.getText().toString());
            if (item instanceof UserCardBinding) out.add(((UserCardBinding) item).tvCourseTitle.getText().toString());
        }
        return out;
    }

    private static boolean shows(Fragment list, String... rows) {
        // Exact match in order and length: an extra or a missing row makes it false.
        return shown(list).equals(Arrays.asList(rows));
    }

    private static UserProfileBinding card(CourseFragment list, String name) {
        for (Object item : items(list)) {
            // contentEquals compares against the CharSequence as shown, without building a String;
            // the first card with that name wins.
            if (item instanceof UserProfileBinding && name.contentEquals(((UserProfileBinding) item).timeText.getText())) {
                return (UserProfileBinding) item;
            }
        }
        // The message lists the rows the list shows now, so a failure says what was there instead.
        throw new AssertionError("no card " + name + " in " + shown(list));
    }

    private static UserCardBinding historyCard(HistoryCourseFragment list, String name) {
        for (Object item : items(list)) {
            if (item instanceof UserCardBinding && name.contentEquals(((UserCardBinding) item).tvCourseTitle.getText())) {
                return (UserCardBinding) item;
            }
        }
        throw new AssertionError("no card " + name + " in " + shown(list));
    }

    /** A person's tap: a moment after the last one (the app ignores taps closer than half a second of wall time). */
    private static void tap(View view) throws InterruptedException {
        // Thread.sleep moves the wall clock the app checks, which looper idling alone does not;
        // idleFor then runs anything posted in the next 600 ms of looper time.
        Thread.sleep(550);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // performClick is true only when the view has a click listener, so tapping a view without
        // one fails here.
        assertTrue(view.performClick());
        // Runs what the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drags the list by dy pixels (down to refresh, up to load more) and lets go. */
    private static void drag(Fragment list, int dy) {
        SmartRefreshLayout layout = list.getView().findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        // For dy = 400 the finger goes from y = 20 to 420; for dy = -400 it starts at 20 - (-400)
        // = 420 and ends at 20, so y never goes below 20.
        float y = dy > 0 ? 20 : 20 - dy;
        float x = 40;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A first 30-pixel step in the drag's direction, then the full distance, each event 10 ms
        // after the one before.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + Integer.signum(dy) * 30, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown.
        if (toast == null) return null;
        // A toast with its own layout shows its text in the first child; a plain toast's text
        // comes from the shadow.
        if (toast.getView() instanceof ViewGroup && ((ViewGroup) toast.getView()).getChildAt(0) instanceof TextView) {
            return ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private JsonObject serverState() throws ReflectiveOperationException {
        // Reads the server's private state field by reflection, returning the JsonObject the field
        // holds at that moment, so counts taken before and after an action compare the server's
        // current data.
        Field f = StandInServer.class.getDeclaredField("state");
        f.setAccessible(true);
        return (JsonObject) f.get(server);
    }

    private static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Up means a connected Wi-Fi network; down clears the active network, which reads as no
        // connectivity.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The connectivity broadcast makes the app's receivers check again, and idling runs them
        // before the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void waitingListRefreshesOnPullAndLoadsTheNextPageIntoItsCategory() throws Exception {
        MainActivity main = openMain("13800000001");
        CourseFragment courses = fragment(main, CourseFragment.class);
        // The first page: two Maths courses and one Reading course under their category headers.
        assertTrue(AppRun.waitFor(() -> shows(courses, "# Maths", "Fractions", "Decimals", "# Reading", "Stories")));

        // Renaming on the server first makes the refresh visible: only a reload can turn
        // Fractions, course 2026121101, into Ratios.
        server.command("course-rename 2026121101 Ratios");
        drag(courses, 400);
        assertTrue(AppRun.waitFor(() -> shows(courses, "# Maths", "Ratios", "Decimals", "# Reading", "Stories")));

        // Pulling up loads page two; Poems and Debate join the Reading section without a new
        // header.
        drag(courses, -400);
        assertTrue(AppRun.waitFor(() -> shows(courses,
                "# Maths", "Ratios", "Decimals", "# Reading", "Stories", "Poems", "Debate")));
        // Past the last page nothing is added and the list stays as it is.
        drag(courses, -400);
        // Two seconds of looper time let any late answer arrive, then the rows are checked once,
        // with no polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shows(courses, "# Maths", "Ratios", "Decimals", "# Reading", "Stories", "Poems", "Debate"));
    }

    @Test
    public void withoutNetworkTheListsShowTheOfflineStateUntilItComesBack() throws Exception {
        MainActivity main = openMain("13800000001");
        CourseFragment courses = fragment(main, CourseFragment.class);
        HistoryCourseFragment history = fragment(main, HistoryCourseFragment.class);
        assertTrue(AppRun.waitFor(() -> shown(courses).contains("Fractions")));
        // Both views are looked up once, and the same instances are checked after each change.
        View offline = courses.getView().findViewById(R.id.course_nonetwork);
        View list = courses.getView().findViewById(R.id.refreshLayout);

        network(false);
        // Checked at once with no wait, since network() has already idled the looper.
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, history.getView().findViewById(R.id.history_nonetwork).getVisibility());
        // Retrying while still offline keeps the offline state.
        tap(courses.getView().findViewById(R.id.course_click_refresh));
        assertEquals(View.VISIBLE, offline.getVisibility());

        // Renamed while offline, so seeing Ratios later shows the list reloaded after the network
        // came back.
        server.command("course-rename 2026121101 Ratios");
        network(true);
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(AppRun.waitFor(() -> shown(courses).contains("Ratios")));
    }

    /** The server's push on the teacher's long link, once it is logged in. */
    private void push(String kind, String json) {
        // Waits until the server's link listing shows uid 1001 connected with a current token; the
        // push must then reach exactly one connection.
        assertTrue(AppRun.waitFor(() -> server.command("link").contains("1001 heartbeat 2 token current")));
        assertTrue(server.command("push 1001 " + kind + " " + json).endsWith(" to 1 connection(s)"));
    }

    @Test
    public void pushedCourseChangesShowInTheListOfTheirType() throws Exception {
        MainActivity main = openMain("13800000001");
        CourseFragment courses = fragment(main, CourseFragment.class);
        HistoryCourseFragment history = fragment(main, HistoryCourseFragment.class);
        assertTrue(AppRun.waitFor(() -> shows(courses, "# Maths", "Fractions", "Decimals", "# Reading", "Stories")));
        assertTrue(AppRun.waitFor(() -> shown(history).contains("Lines")));

        server.command("course-rename 2026121101 Ratios");
        // A refresh push with reload_type 1 reloads the waiting list from the server, which now
        // holds Ratios.
        push("refresh", "{\"reload_type\":1,\"auto_reload\":true}");
        assertTrue(AppRun.waitFor(() -> shown(courses).contains("Ratios")));
        // An update with course_type 2 lands in the history list, which then shows the update's
        // course_name.
        push("update", "{\"course_info\":{\"course_base_info\":{\"course_id\":\"2025120801\",\"course_name\":\"Rays\",\"course_type\":2}}}");
        assertTrue(AppRun.waitFor(() -> shown(history).contains("Rays")));
        // a waiting course whose type is 3 leaves the waiting list
        push("update", "{\"course_info\":{\"course_base_info\":{\"course_id\":\"2026121201\",\"course_type\":3}}}");
        // Decimals is gone, so course 2026121201 was Decimals; the Maths header stays because
        // Ratios is still under it.
        assertTrue(AppRun.waitFor(() -> shows(courses, "# Maths", "Ratios", "# Reading", "Stories")));
    }

    @Test
    public void theCountdownPushShowsInTheTeachersClassroom() throws Exception {
        // AppRun.leaveRoom runs in finally, whether or not the assertions pass.
        com.jalnelia.aclass.activity.CourseActivity room = AppRun.enterRoom("13800000001", "Fractions");
        try {
            // course_time minus server_time is 1797000090 - 1797000000 = 90 seconds, which shows
            // as 01:30.
            push("countdown", "{\"course_id\":\"2026121101\",\"course_time\":1797000090,\"server_time\":1797000000}");
            assertTrue(AppRun.waitFor(() -> room.findViewById(R.id.tv_countdown) != null));
            // 29 and 28 allow up to two seconds between the push and this read; the text after the
            // time is not checked.
            assertTrue(((TextView) room.findViewById(R.id.tv_countdown)).getText().toString().matches("01:(30|29|28) .+"));
        } finally {
            AppRun.leaveRoom();
        }
    }

    private static void showHistory(MainActivity main) {
        // Selecting tab 1 shows the history page, and idling lets the switch finish before the
        // list is used.
        CourseViewPagerFragment pager = fragment(main, CourseViewPagerFragment.class);
        TabLayout tabs = pager.getView().findViewById(ViewIds.tabLayout);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void historyBy(MainActivity main, int button) throws InterruptedException {
        CourseViewPagerFragment pager = fragment(main, CourseViewPagerFragment.class);
        // The tab title's tap opens a popup; the newest popup window is taken as that one, and the
        // radio button checked picks the history ordering.
        tap(pager.getView().findViewById(ViewIds.tabTitleText));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((RadioGroup) popup.getContentView().findViewById(R.id.rg_history_type)).check(button);
    }

    @Test
    public void historyLoadsMoreAndRefreshesByDateAndByClass() throws Exception {
        MainActivity main = openMain("13800000001");
        showHistory(main);
        HistoryCourseFragment history = fragment(main, HistoryCourseFragment.class);
        assertTrue(AppRun.waitFor(() -> shows(history,
                "# 2025-12-06", "Shapes", "# 2025-12-07", "Angles", "# 2025-12-08", "Lines")));
        AppRun.settle(); // the list loads its first page twice on showing; the second answer must not follow the next page
        // The next page's first day is the day the list ends with: one section.
        drag(history, -400);
        // Circles joins the 2025-12-08 section under the header already there.
        assertTrue(AppRun.waitFor(() -> shows(history,
                "# 2025-12-06", "Shapes", "# 2025-12-07", "Angles", "# 2025-12-08", "Lines", "Circles")));

        historyBy(main, R.id.rb_by_class);
        // By class, headers follow runs of consecutive rows, not distinct classes: Class 3A
        // appears twice because Angles, in 3B, comes between.
        assertTrue(AppRun.waitFor(() -> shows(history,
                "# Class 3A", "Shapes", "# Class 3B", "Angles", "# Class 3A", "Lines")));
        AppRun.settle();
        drag(history, -400);
        // Circles, in Class 3B, follows Lines in 3A, so this time a new header is added.
        assertTrue(AppRun.waitFor(() -> shows(history,
                "# Class 3A", "Shapes", "# Class 3B", "Angles", "# Class 3A", "Lines", "# Class 3B", "Circles")));
        // A pull reloads the first page, still by class.
        server.command("course-rename ABCD1234EFGH5678IJKL90 Triangles");
        // Course ABCD1234EFGH5678IJKL90 is Shapes, as the playback test shows, so the reloaded
        // first page has Triangles in its place and Circles is gone.
        drag(history, 400);
        assertTrue(AppRun.waitFor(() -> shows(history,
                "# Class 3A", "Triangles", "# Class 3B", "Angles", "# Class 3A", "Lines")));
    }

    @Test
    public void aTeachersCardOpensTheCloudPickerForItsCourse() throws Exception {
        MainActivity main = openMain("13800000001");
        CourseFragment courses = fragment(main, CourseFragment.class);
        assertTrue(AppRun.waitFor(() -> shown(courses).contains("Fractions")));
        // On a teacher's waiting card, countText is the courseware entry.
        TextView courseware = card(courses, "Fractions").countText;
        assertEquals(main.getString(R.string.add_courseware), courseware.getText().toString());

        tap(courseware);
        Intent next = AppRun.nextStarted();
        assertNotNull(next);
        // The started intent names the picker by route in fragmentId and carries the card's
        // CourseInfo in an arguments bundle; 2026121101 is Fractions.
        assertEquals("/cloud/CLOUD_SELECT_FILE", next.getStringExtra("fragmentId"));
        Bundle arguments = next.getBundleExtra("arguments");
        assertEquals("2026121101", ((CourseInfo) arguments.getSerializable("courseInfo")).getCourseBaseInfo().getCourseId());

        // the file picked goes on the card: the server's course refresh push reloads the list
        assertTrue(AppRun.waitFor(() -> server.command("link").contains("1001 heartbeat 2 token current")));
        android.app.Activity picker = AppRun.open(next);
        View[] file = new View[1];
        // Polls for a view showing the file's name in the picker's window, because the file list
        // loads from the server.
        assertTrue(AppRun.waitFor(() -> (file[0] = AppRun.withText(picker.getWindow().getDecorView(), "Algebra notes.pdf")) != null));
        while (!file[0].isClickable()) file[0] = (View) file[0].getParent();
        tap(file[0]);
        // The card's countText changes from the add label to the picked file's name once the list
        // reloads.
        assertTrue(AppRun.waitFor(() -> "Algebra notes.pdf".contentEquals(card(courses, "Fractions").countText.getText())));
    }

    @Test
    public void aStudentsCardOffersNoCoursewareEntry() throws Exception {
        MainActivity main = openMain("13800000002");
        CourseFragment courses = fragment(main, CourseFragment.class);
        assertTrue(AppRun.waitFor(() -> shown(courses).contains("Fractions")));
        TextView courseware = card(courses, "Fractions").countText;
        // A student's card shows the not-add label instead.
        assertEquals(main.getString(R.string.not_add_courseware), courseware.getText().toString());
        // The tap must still find a click listener, since tap asserts performClick; one second
        // later no activity has been started.
        tap(courseware);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void creatingAClassroomNowEntersIt() throws Exception {
        // Server set-up for the teacher's phone, given before login; the create icon is then
        // awaited rather than assumed.
        server.command("course-quick 13800000001 1");
        MainActivity main = openMain("13800000001");
        CourseViewPagerFragment pager = fragment(main, CourseViewPagerFragment.class);
        View create = pager.getView().findViewById(ViewIds.rightIcon);
        assertTrue(AppRun.waitFor(() -> create.isShown()));

        tap(create);
        Intent next = AppRun.nextStarted();
        assertEquals("com.jalnelia.aclass.activity.CourseActivity", next.getComponent().getClassName());
        ConnectCourse course = (ConnectCourse) next.getSerializableExtra("courseInfo");
        JsonElement made = null;
        // The loop leaves the last element of the server's course list, taken as the course just
        // created.
        for (JsonElement e : serverState().getAsJsonObject("courses").getAsJsonArray("list")) made = e;
        JsonObject base = made.getAsJsonObject().getAsJsonObject("course_base_info");
        assertEquals(base.get("course_id").getAsString(), course.getCourseInfo().getCourseBaseInfo().getCourseId());
        // 1001 is the teacher's uid, the same one the long-link pushes go to.
        assertEquals(1001, base.get("host_uid").getAsInt());
    }

    @Test
    public void noClassroomIsCreatedBelow300MBOfStorage() throws Exception {
        server.command("course-quick 13800000001 1");
        MainActivity main = openMain("13800000001");
        // 299 × 256 = 76,544 blocks of 4 KB, which is 299 MB, just under 300 MB. It is registered
        // after openMain, so login and the main screen still see the roomy disk.
        roomyDisk(299 * 256);
        CourseViewPagerFragment pager = fragment(main, CourseViewPagerFragment.class);
        View create = pager.getView().findViewById(ViewIds.rightIcon);
        assertTrue(AppRun.waitFor(() -> create.isShown()));
        // The server's course count before the tap, so that afterwards it shows nothing was
        // created.
        int before = serverState().getAsJsonObject("courses").getAsJsonArray("list").size();

        tap(create);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.low_disk_not_enter),
                ((TextView) dialog.findViewById(R.id.dialog_subtitle)).getText().toString());
        // A second of looper time for any late request before counting again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(before, serverState().getAsJsonObject("courses").getAsJsonArray("list").size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void historyCardsPlaybackAndReportButtonsFollowTheirStates() throws Exception {
        MainActivity main = openMain("13800000001");
        showHistory(main);
        HistoryCourseFragment history = fragment(main, HistoryCourseFragment.class);
        assertTrue(AppRun.waitFor(() -> shown(history).contains("Lines")));
        UserCardBinding shapes = historyCard(history, "Shapes");
        UserCardBinding angles = historyCard(history, "Angles");
        UserCardBinding lines = historyCard(history, "Lines");

        // Playback: recorded, still being made, not recorded.
        assertTrue(shapes.tvPlayback.isSelected());
        // Selected marks a playable recording; Angles reads as still being made, and Lines is not
        // selected.
        assertEquals(main.getString(R.string.playback), shapes.tvPlayback.getText().toString());
        assertFalse(angles.tvPlayback.isSelected());
        assertEquals(main.getString(R.string.str_producing), angles.tvPlayback.getText().toString());
        assertFalse(lines.tvPlayback.isSelected());
        // Each card that can't be played answers with its own toast instead of opening anything.
        tap(angles.tvPlayback);
        assertEquals(main.getString(R.string.course_replay_producing), toastText());
        tap(lines.tvPlayback);
        assertEquals(main.getString(R.string.course_not_support_replay), toastText());
        tap(shapes.tvPlayback);
        // Only the recorded card opens the playback activity, for course ABCD1234EFGH5678IJKL90.
        Intent next = AppRun.nextStarted();
        assertEquals("com.jalnelia.aclass.activity.LoadPlaybackActivity", next.getComponent().getClassName());
        assertEquals("ABCD1234EFGH5678IJKL90",
                ((ConnectCourse) next.getSerializableExtra("ConnectCourse")).getCourseInfo().getCourseBaseInfo().getCourseId());

        // Report: a page, none because the teacher wrote none, none at all.
        assertTrue(shapes.tvReport.isSelected());
        // Only Shapes has a report page; Angles and Lines each give a different toast for why none
        // opens.
        assertFalse(angles.tvReport.isSelected());
        tap(angles.tvReport);
        assertEquals(main.getString(R.string.course_report_noteacher), toastText());
        tap(lines.tvReport);
        assertEquals(main.getString(R.string.course_report_no), toastText());
        tap(shapes.tvReport);
        next = AppRun.nextStarted();
        // The intent's URI and extras are joined into one string, so the route and the report URL
        // are found whichever part carries them; the string is also the failure message.
        String opened = next.toUri(0) + next.getExtras();
        assertTrue(opened, opened.contains("/pxx/h5page"));
        // The report URL is built from the server's own base URL.
        assertTrue(opened, opened.contains(server.baseUrl() + "files/report_shapes.html"));
    }

    @Test
    public void anEntryWithAReasonAsksTheUserToGoOnOrStop() throws Exception {
        MainActivity main = openMain("13800000002");
        CourseFragment courses = fragment(main, CourseFragment.class);
        assertTrue(AppRun.waitFor(() -> shown(courses).contains("Stories")));
        // Debate is on the second page, so the list is pulled up to load it first.
        drag(courses, -400);
        assertTrue(AppRun.waitFor(() -> shown(courses).contains("Debate")));

        tap(card(courses, "Debate").getRoot());
        // The dialog may come only after a request, so its showing is awaited.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The room is being prepared: enter anyway?",
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // Cancel closes the dialog, and a second later no activity has been started.
        tap(dialog.findViewById(R.id.dialog_cancel));
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        tap(card(courses, "Debate").getRoot());
        // The cancelled dialog stays the latest until another is made, so != dialog is what tells
        // the second one apart.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()));
        // Confirm enters the classroom: CourseActivity starts with Debate's course, 2026121501.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm));
        Intent next = AppRun.nextStarted();
        assertEquals("com.jalnelia.aclass.activity.CourseActivity", next.getComponent().getClassName());
        assertEquals("2026121501", ((ConnectCourse) next.getSerializableExtra("courseInfo")).getCourseInfo().getCourseBaseInfo().getCourseId());
    }
}
