/*
 * Drives the live classroom through AppRun helpers against one StandInServer that the whole class
 * shares. server.command strings change or read the room's state: members joining, leaving or
 * being kicked, class over, and key-value entries that carry page meta and page state. The
 * assertions then check that CourseSession, the courseware pages and the activity follow. Room
 * changes arrive asynchronously, so AppRun.waitFor polls for them, and leave() clears the room
 * after every test so the next one starts outside it.
 */
package com.jalnelia.aclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.AppRun.withText;
import static host.AppRun.freeStorage;
import static host.AppRun.openMain;
import static host.AppRun.tapCourseCard;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.fragment.CourseSettingDialogFragment;
import com.jalnelia.aclass.view.CourseWareView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.AppRun;
import standin.server.StandInServer;

/** Entering the room from a course card and leaving it, and the rest of the live classroom's core. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomJobsTest {

    /** One server for the class: the user store keeps the first server address it was built with. */
    private static StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Passes the field's current value, null before the first test, and keeps what AppRun
        // returns.
        server = AppRun.classServer(server);
        // Permission grants sit on the application's shadow, so they are granted again before
        // every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void leave() {
        // Runs even after a failed test, so a room left open cannot leak into the next test.
        AppRun.leaveRoom();
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
        // Cleared after stop, so the field never holds a stopped server.
        server = null;
    }

    @Test
    public void enteringFromACourseCardSyncsTheRoomAndBackLeavesIt() throws Exception {
        // User 13800000002 enters the room from the course card titled Fractions.
        CourseActivity room = AppRun.enterRoom("13800000002", "Fractions");
        CourseSession session = CourseSession.getInstance();
        CourseWareView pages = session.getCourseWareView();
        // Page 1 is the one shown on entry; the later tests treat it as the board.
        assertNotNull(pages.getPageView(1));
        assertSame(pages.getPageView(1), pages.getCurPageView());
        // The server's member list for room 2026121101 has to include uid 1002, the user who just
        // entered.
        assertTrue(server.command("room-info 2026121101").contains("\"uid\":1002"));
        assertEquals(6, CourseSession.getSelfMember().getIdentity());

        // The back key goes straight to onKeyUp. The activity finishes and the session is cleared
        // at once, while the server drops the member later, hence the wait.
        room.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(room.isFinishing());
        assertNull(CourseSession.getInstance());
        assertTrue(AppRun.waitFor(() -> !server.command("room-info 2026121101").contains("\"uid\":1002")));
    }

    @Test
    public void belowThreeHundredMegabytesTheCardShowsTheLowStorageDialogInstead() throws Exception {
        // 100L << 20 is 104,857,600 bytes, which is 100 MB, under the 300 MB the test name gives.
        freeStorage(100L << 20);
        MainActivity main = openMain("13800000002");
        tapCourseCard(main, "Fractions");
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // No activity started, so the room never opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void afterProcessDeathTheRoomRestartsThroughTheStartupScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class);
        // A non-null saved Bundle makes this look like a restore after process death, with no
        // session in memory.
        Robolectric.buildActivity(CourseActivity.class, intent).create(new Bundle());
        Intent next = AppRun.nextStarted();
        // The room sends the user to StartupActivity instead of restoring itself.
        assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
        assertNull(CourseSession.getInstance());
    }

    @Test
    public void classOverOrAKickFromTheServerClosesTheRoom() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000002", "Fractions");
        // The reply counts the members the command reached; one means the student in the room.
        assertTrue(server.command("room-over 2026121101").contains("1 member"));
        assertTrue(AppRun.waitFor(room::isFinishing));
        assertNull(CourseSession.getInstance());

        // Entering again after the close shows a new session can start; then uid 1002 is kicked.
        CourseActivity again = AppRun.enterRoom("13800000002", "Fractions");
        assertTrue(server.command("room-kick 2026121101 1002").contains("1 member"));
        assertTrue(AppRun.waitFor(again::isFinishing));
        assertNull(CourseSession.getInstance());
    }

    @Test
    public void settingsShowTheCourseAndItsExitLeavesTheRoom() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000002", "Fractions");
        CourseSettingDialogFragment dialog = openSettings(room);
        View view = dialog.getView();
        // Both the course name and the code AB12CD must appear in the settings view.
        assertNotNull(withText(view, "Fractions"));
        assertNotNull(withText(view, "AB12CD"));
        // binding is private, so reflection is used to reach its exitCourse button.
        java.lang.reflect.Field field = CourseSettingDialogFragment.class.getDeclaredField("binding");
        field.setAccessible(true);
        ((com.lanrivex.res.databinding.CourseSettingDialogBinding) field.get(dialog)).exitCourse.performClick();
        // Exit closes the room at once, with no wait needed.
        assertTrue(room.isFinishing());
        assertNull(CourseSession.getInstance());
    }

    /** Settings closed with the back key (a cancel, no dismiss()) no longer follow the room: a member joining after it is fine. */
    @Test
    public void settingsCancelledWithTheBackKeyLeaveTheRoomRunningWhenAMemberJoins() throws Exception {
        // User 13800000001 is the teacher, as the sync test below confirms with isTeacher.
        CourseActivity room = AppRun.enterRoom("13800000001", "Fractions");
        // A back press on the dialog cancels it instead of calling dismiss().
        openSettings(room).getDialog().onBackPressed();
        // Removing the fragment is asynchronous, so the test waits until the tag is gone.
        assertTrue(AppRun.waitFor(() -> room.getSupportFragmentManager().findFragmentByTag("CourseSetting") == null));
        server.command("people-join 2026121101 1004");
        // The member map is keyed by uid, so 1004 shows up once the join has arrived.
        assertTrue(AppRun.waitFor(() -> CourseSession.getInstance().getMemberMap().containsKey(1004)));
        // Lets the queued work finish before checking that the join did not close the room.
        AppRun.settle();
        assertFalse(room.isFinishing());
    }

    /** The toolbar's settings, opened once the course card's tap is past (the app takes one tap each half second). */
    private static CourseSettingDialogFragment openSettings(CourseActivity room) {
        // Waits out the app's half-second tap limit, so the click below is not dropped.
        AppRun.settle();
        room.findViewById(com.lanrivex.res.ResourceIdTable.stage_mode).performClick();
        // A one-slot array, because the lambda can only capture effectively final locals; it keeps
        // the fragment found by the last poll.
        CourseSettingDialogFragment[] dialog = new CourseSettingDialogFragment[1];
        // Waits until the fragment exists and has its view, so callers can search that view.
        assertTrue(AppRun.waitFor(() -> (dialog[0] = (CourseSettingDialogFragment) room.getSupportFragmentManager()
                .findFragmentByTag("CourseSetting")) != null && dialog[0].getView() != null));
        return dialog[0];
    }

    @Test
    public void theStudentFollowsTheTeachersPagesAsTheyComeFromTheRoom() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        CourseWareView pages = CourseSession.getInstance().getCourseWareView();
        // Page meta for cw_id 3 with cw_zorder 2; it is newly added and expected to become the
        // shown page.
        server.command("room-kv 2026121101 0x01000003 {\"ver\":1,\"type\":4,\"data\":{\"cw_id\":3,\"cw_type\":7,\"cw_name\":\"Quiz\","
                + "\"cw_zorder\":2,\"cw_flags\":0,\"uid\":1001,\"cw_ori_url\":\"http://127.0.0.1/quiz.html\"}}");
        // Both conditions are needed: the page exists, and it is the one shown.
        assertTrue(AppRun.waitFor(() -> pages.getPageView(3) != null && pages.getCurPageView() == pages.getPageView(3)));

        // the teacher goes back to the board: its state comes with a higher z-order
        server.command("room-kv 2026121101 1 {\"ver\":1,\"type\":5,\"data\":{\"cw_cmd_type\":2,\"cw_id\":1,\"cw_zorder\":3,"
                + "\"cw_sync_type\":0,\"detail\":{\"pos\":0}}}");
        assertTrue(AppRun.waitFor(() -> pages.getCurPageView() == pages.getPageView(1)));
        assertTrue(CourseSession.getInstance().shouldFollowPage(1));

        // a page meta under the shown page's z-order is added but not shown
        server.command("room-kv 2026121101 0x01000004 {\"ver\":1,\"type\":4,\"data\":{\"cw_id\":4,\"cw_type\":7,\"cw_name\":\"Old\","
                + "\"cw_zorder\":1,\"cw_flags\":0,\"uid\":1001,\"cw_ori_url\":\"http://127.0.0.1/old.html\"}}");
        assertTrue(AppRun.waitFor(() -> pages.getPageView(4) != null));
        assertSame(pages.getPageView(1), pages.getCurPageView());

        // the teacher deletes the quiz page
        server.command("room-del 2026121101 0x01000003");
        assertTrue(AppRun.waitFor(() -> pages.getPageView(3) == null));
    }

    @Test
    public void theTeachersSyncSwitchOnThePageToolsTurnsFollowingOffForTheRoom() throws Exception {
        AppRun.enterRoom("13800000001", "Fractions");
        assertTrue(CourseSession.isTeacher());
        // the sync switch of the bar on the board's page
        View sync = CourseSession.getInstance().getCourseWareView().getPageView(1).findViewById(com.luck.picture.lib.R.id.iconOneId);
        // Selected means syncing is on when the room opens.
        assertTrue(sync.isSelected());
        AppRun.settle(); // the app takes one tap each half second: the course card's tap is past
        sync.performClick();
        assertFalse(sync.isSelected());
        // The room's entry for key 1 must end up with cw_sync_type 1, against the 0 the board
        // started with.
        assertTrue(AppRun.waitFor(() -> server.command("room-get 2026121101 1").contains("\"cw_sync_type\":1")));
        // The local session turns following off as well, not only the server.
        assertFalse(CourseSession.getInstance().isCwSyncEnabled(1));
    }
}
