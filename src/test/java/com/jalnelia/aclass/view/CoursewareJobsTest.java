/*
 * Takes a teacher or a student into a classroom under Robolectric and checks the courseware pages:
 * downloading and showing PDF, Word, H5 and packed pages, the page tools, the tab bar, adding and
 * deleting pages, and media that follow the teacher. One test server serves the whole class, so
 * each test leaves the room and resets its courseware afterwards, and many tests also delete the
 * room keys they created with "room-del". The tests drive the room through the server's text
 * commands (cw-page, room-kv, room-pen, cw-media and others) and read back what the app sent with
 * "room-get" and "room-sent". A page's meta is kept under 0x01000000 combined with its cw id, as
 * the deletions of 0x01000003 for page 3 show. The app's private fields, such as pageCount, player
 * and tabLayout, are read by reflection.
 */
package com.jalnelia.aclass.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.AppRun.withText;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.CourseActivity;
import com.pellemex.pdf.CoursePdfView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppRun;
import standin.server.StandInServer;

/** Courseware pages by type, page tools, tabs, adding and deleting pages, and media in step with the teacher. */
@RunWith(RobolectricTestRunner.class)
public class CoursewareJobsTest {

    /** One server for the class: the user store keeps the first server address it was built with. */
    private static StandInServer server;

    @Before
    public void setUp() throws Exception {
        // AppRun.classServer is given the server held so far, which is null before the first test
        // of the class.
        server = AppRun.classServer(server);
        // Robolectric starts each test with a fresh application, so the permissions are granted
        // every time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void leave() {
        AppRun.leaveRoom();
        // Clears the room's courseware on the server, so the next test starts from the same pages.
        server.command("cw-reset 2026121101");
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
        // Null, so a later class asks classServer for a new server instead of receiving this
        // stopped one.
        server = null;
    }

    /** Creates the download service the app started, as the system would (once: it then stays). */
    private static void startDownloadService() throws Exception {
        Intent[] next = new Intent[1];
        // peekNextStartedService leaves the request queued for startNextService; when no request
        // appears within the wait, nothing is started.
        if (AppRun.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()) != null)) {
            AppRun.startNextService();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T viewOf(View root, Class<T> type) {
        // Depth first, the root before its children and children in order; the first match is
        // returned, or null when there is none.
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = viewOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String lastUrl(View page) {
        android.webkit.WebView web = viewOf(page, android.webkit.WebView.class);
        // Null when the page has no WebView; otherwise the last URL Robolectric recorded,
        // including "javascript:" calls.
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    /** The page's state as the room keeps it. */
    private static String stateOf(int cwId) {
        // The reply text of room-get for this key, matched by the tests against JSON fragments.
        return server.command("room-get 2026121101 " + cwId);
    }

    @Test
    public void aPdfPageDownloadsWithItsProgressRetriesAfterAFailureAndShowsItsPages() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        CourseWareView pages = CourseSession.getInstance().getCourseWareView();
        // Makes the server fail the downloads of this file, so the page first shows its retry
        // button.
        server.command("cw-fail 2 Lesson 2.pdf");
        server.command("cw-page 2026121101 3 2 Lesson 2.pdf");
        assertTrue(AppRun.waitFor(() -> pages.getPageView(3) != null && pages.getCurPageView() == pages.getPageView(3)));
        CoursePdfView pdf = (CoursePdfView) pages.getPageView(3);
        // Started once the page exists, so the download the page asked for actually runs.
        startDownloadService();
        View[] retry = new View[1];
        assertTrue(AppRun.waitFor(() -> (retry[0] = pdf.findViewById(com.luck.picture.lib.R.id.btn_retry)) != null
                && retry[0].getVisibility() == View.VISIBLE));
        // The failed page still shows the file's name.
        assertNotNull(withText(pdf, "Lesson 2.pdf"));
        // each tap on retry downloads again, until the file comes
        for (int attempt = 0; attempt < 3 && pdf.findViewById(com.luck.picture.lib.R.id.btn_retry) != null; attempt++) {
            // At most three taps; each wait ends when the button is gone (the file came) or
            // visible again (another failure).
            pdf.findViewById(com.luck.picture.lib.R.id.btn_retry).performClick();
            AppRun.waitFor(() -> {
                View shown = pdf.findViewById(com.luck.picture.lib.R.id.btn_retry);
                return shown == null || shown.getVisibility() == View.VISIBLE;
            });
        }
        assertNull(pdf.findViewById(com.luck.picture.lib.R.id.btn_retry));
        // The finished file has two pages.
        assertEquals(2, (int) org.robolectric.util.ReflectionHelpers.getField(pdf, "pageCount"));
    }

    @Test
    public void theTeachersNextAndPreviousMoveThePdfForTheRoomAndAStudentNeedsBit16() throws Exception {
        AppRun.enterRoom("13800000001", "Fractions");
        server.command("cw-page 2026121101 3 2 Lesson 2.pdf");
        CourseWareView pages = CourseSession.getInstance().getCourseWareView();
        assertTrue(AppRun.waitFor(() -> pages.getPageView(3) != null));
        startDownloadService();
        CoursePdfView pdf = (CoursePdfView) pages.getPageView(3);
        // Next is enabled only once the PDF's pages are known, so the test waits for the count
        // first.
        assertTrue(AppRun.waitFor(() -> (int) org.robolectric.util.ReflectionHelpers.getField(pdf, "pageCount") == 2));
        // the bar on the PDF's page: next, and its page number
        View next = pdf.findViewById(com.luck.picture.lib.R.id.iconTwoId);
        assertTrue(AppRun.waitFor(next::isEnabled));
        next.performClick();
        // Pages are counted from 0 in the room state, so the second page is "page":1 while the bar
        // shows "2/2".
        assertTrue(AppRun.waitFor(() -> stateOf(3).contains("\"page\":1")));
        assertNotNull(withText(pdf, "2/2"));
        AppRun.leaveRoom();
        // Puts the room's page back to 0 for the student part.
        server.command("room-kv 2026121101 3 {\"ver\":1,\"type\":5,\"data\":{\"cw_cmd_type\":4,\"cw_id\":3,\"cw_zorder\":2,"
                + "\"cw_sync_type\":0,\"detail\":{\"page\":0,\"offset\":0}}}");

        // a student moves the page only once the teacher has authorised them (state bit 16); the bar follows the teacher's page
        AppRun.enterRoom("13800000002", "Fractions");
        CoursePdfView seen = (CoursePdfView) CourseSession.getInstance().getCourseWareView().getPageView(3);
        assertTrue(AppRun.waitFor(() -> (int) org.robolectric.util.ReflectionHelpers.getField(seen, "pageCount") == 2));
        View studentNext = seen.findViewById(com.luck.picture.lib.R.id.iconTwoId);
        // Without the state bit a student's next is disabled.
        assertFalse(studentNext.isEnabled());
        // Sets state 16 for user 1002, which enables the button below.
        server.command("room-state 2026121101 1002 16");
        assertTrue(AppRun.waitFor(studentNext::isEnabled));
        AppRun.settle(); // the app takes one tap each half second
        studentNext.performClick();
        assertTrue(AppRun.waitFor(() -> stateOf(3).contains("\"page\":1")));
        server.command("room-kv 2026121101 3 {\"ver\":1,\"type\":5,\"data\":{\"cw_cmd_type\":4,\"cw_id\":3,\"cw_zorder\":2,"
                + "\"cw_sync_type\":0,\"detail\":{\"page\":0,\"offset\":0}}}");
        // The student's bar follows the teacher's page: "page":0 shows as "1/2".
        assertTrue(AppRun.waitFor(() -> withText(seen, "1/2") != null));
        server.command("room-state 2026121101 1002 0");
        // Clears the student's state and deletes the page's meta.
        server.command("room-del 2026121101 " + 0x01000003);
    }

    @Test
    public void enteringWhileTheTeacherIsOnThePdfsSecondPageShowsItWithItsStrokes() throws Exception {
        server.command("cw-page 2026121101 3 2 Lesson 2.pdf");
        server.command("room-kv 2026121101 3 {\"ver\":1,\"type\":5,\"data\":{\"cw_cmd_type\":4,\"cw_id\":3,\"cw_zorder\":2,"
                + "\"cw_sync_type\":0,\"detail\":{\"page\":1,\"offset\":0}}}");
        // A stroke, id 77, on the PDF's second page, stored before the student enters.
        server.command("room-pen 2026121101 {\"cw_id\":3,\"page\":1,\"id\":77,\"points\":[[8000,2000],[9000,3000]]}");
        AppRun.enterRoom("13800000002", "Fractions");
        CoursePdfView pdf = (CoursePdfView) CourseSession.getInstance().getCourseWareView().getPageView(3);
        startDownloadService();
        com.jalnelia.aclass.pen.WhiteBoardView board = AppRun.findView(pdf, com.jalnelia.aclass.pen.WhiteBoardView.class);
        // The student's view opens on page 1 with its label and the stored stroke.
        assertTrue(AppRun.waitFor(() -> pdf.penController.getCurPage() == 1 && withText(pdf, "2/2") != null && !board.getPageGraphMap().isEmpty()));
        // the next stroke keeps the page
        server.command("room-pen 2026121101 {\"cw_id\":3,\"page\":1,\"id\":78,\"points\":[[8000,6000],[9000,7000]]}");
        assertTrue(AppRun.waitFor(() -> board.getPageGraphMap().size() == 2));
        // Draws the board onto a bitmap of its own size, so a draw pass runs before the page is
        // checked again.
        board.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(board.getWidth(), board.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        AppRun.settle();
        assertEquals(1, pdf.penController.getCurPage());
        assertNotNull(withText(pdf, "2/2"));
        server.command("room-erase 2026121101 3 77 1001");
        // Both strokes are erased as user 1001.
        server.command("room-erase 2026121101 3 78 1001");
    }

    @Test
    public void theTeacherEnteringOpensThePdfPageTheRoomHolds() throws Exception {
        server.command("cw-page 2026121101 3 2 Lesson 2.pdf");
        server.command("room-kv 2026121101 3 {\"ver\":1,\"type\":5,\"data\":{\"cw_cmd_type\":4,\"cw_id\":3,\"cw_zorder\":2,"
                + "\"cw_sync_type\":0,\"detail\":{\"page\":1,\"offset\":0}}}");
        AppRun.enterRoom("13800000001", "Fractions");
        CoursePdfView pdf = (CoursePdfView) CourseSession.getInstance().getCourseWareView().getPageView(3);
        startDownloadService();
        // The teacher's view opens on the page the room holds, page 1.
        assertTrue(AppRun.waitFor(() -> pdf.penController.getCurPage() == 1 && withText(pdf, "2/2") != null));
    }

    @Test
    public void pageMediaFollowsTheTeachersPlayPauseSeekStopAndLoop() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        CourseWareView pages = CourseSession.getInstance().getCourseWareView();
        server.command("cw-page 2026121101 6 5 Song.mp3");
        server.command("cw-page 2026121101 7 6 Clip.mp4");
        assertTrue(AppRun.waitFor(() -> pages.getPageView(7) != null));
        // The cw-media values used here: 1 plays, 2 pauses, 1 | 16 plays and loops, 8 seeks, 4
        // stops; the last argument is a position in milliseconds.
        server.command("cw-media 2026121101 6 1 0");
        // The audio page plays through a VideoView.
        android.widget.VideoView audio = viewOf(pages.getPageView(6), android.widget.VideoView.class);
        org.robolectric.shadows.ShadowVideoView shadow = shadowOf(audio);
        server.command("cw-media 2026121101 6 2 3000");
        assertTrue(AppRun.waitFor(() -> shadow.getCurrentVideoState() == org.robolectric.shadows.ShadowVideoView.PAUSE));
        // The pause also moves the player to the position it carries.
        assertEquals(3000, audio.getCurrentPosition());
        server.command("cw-media 2026121101 6 1 3000"); // play again after the pause
        assertTrue(AppRun.waitFor(() -> shadow.getCurrentVideoState() == org.robolectric.shadows.ShadowVideoView.START));

        CourseExoPlayerView video = (CourseExoPlayerView) pages.getPageView(7);
        // 1 | 16 is 17: play with looping on.
        server.command("cw-media 2026121101 7 " + (1 | 16) + " 0");
        assertTrue(AppRun.waitFor(() -> {
            com.google.android.exoplayer2.SimpleExoPlayer p = org.robolectric.util.ReflectionHelpers.getField(video, "player");
            return p != null && p.getPlayWhenReady() && p.getRepeatMode() != com.google.android.exoplayer2.Player.REPEAT_MODE_OFF;
        }));
        server.command("cw-media 2026121101 7 8 5000");
        assertTrue(AppRun.waitFor(() -> {
            com.google.android.exoplayer2.SimpleExoPlayer p = org.robolectric.util.ReflectionHelpers.getField(video, "player");
            // The seek to 5000 ms also leaves looping off.
            return p.getCurrentPosition() >= 5000 && p.getRepeatMode() == com.google.android.exoplayer2.Player.REPEAT_MODE_OFF;
        }));
        server.command("cw-media 2026121101 7 4 0");
        assertTrue(AppRun.waitFor(() -> {
            com.google.android.exoplayer2.SimpleExoPlayer p = org.robolectric.util.ReflectionHelpers.getField(video, "player");
            // A stop pauses the player and returns it to 0.
            return !p.getPlayWhenReady() && p.getCurrentPosition() == 0;
        }));
        server.command("cw-media 2026121101 7 1 0");
        assertTrue(AppRun.waitFor(() -> ((com.google.android.exoplayer2.SimpleExoPlayer) org.robolectric.util.ReflectionHelpers.getField(video, "player")).getPlayWhenReady()));
        server.command("room-del 2026121101 " + 0x01000006);
        // Deletes the metas of both media pages.
        server.command("room-del 2026121101 " + 0x01000007);
    }

    @Test
    public void theTeachersPausePlayAndSeekOnAVideoPageGoToTheRoom() throws Exception {
        AppRun.enterRoom("13800000001", "Fractions");
        CourseWareView pages = CourseSession.getInstance().getCourseWareView();
        server.command("cw-page 2026121101 7 6 Clip.mp4");
        assertTrue(AppRun.waitFor(() -> pages.getCurPageView() == pages.getPageView(7)));
        View pause = pages.getPageView(7).findViewById(com.luck.picture.lib.R.id.exo_pause);
        assertTrue(AppRun.waitFor(pause::isShown));
        pause.performClick();
        // The teacher's pause goes to the room as flag 2, and play below as flag 1.
        assertTrue(AppRun.waitFor(() -> stateOf(7).contains("\"flag\":2")));
        pages.getPageView(7).findViewById(com.luck.picture.lib.R.id.exo_play).performClick();
        assertTrue(AppRun.waitFor(() -> stateOf(7).contains("\"flag\":1")));
        // a drag to the middle of the time bar seeks half way into the 30 s clip, for the room too
        View bar = pages.getPageView(7).findViewById(com.easy_speed.meeting.R.id.exo_progress);
        // The drag below needs the duration, 30000 ms, to be known.
        assertTrue(AppRun.waitFor(() -> ((com.google.android.exoplayer2.SimpleExoPlayer) org.robolectric.util.ReflectionHelpers.getField(pages.getPageView(7), "player")).getDuration() == 30000));
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // A down and an up at the bar's centre, in window coordinates, sent through the root
            // view.
            bar.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + bar.getWidth() / 2f, at[1] + bar.getHeight() / 2f, 0));
        }
        // Half of 30000 ms is 15000, so the room state holds a position from 15000 to 15099 and
        // "necessary":false.
        assertTrue(AppRun.waitFor(() -> stateOf(7).matches(".*\"pos\":150\\d\\d,.*\"necessary\":false.*")));
        server.command("room-del 2026121101 7");
        // Deletes the page's state and its meta.
        server.command("room-del 2026121101 " + 0x01000007);
    }

    @Test
    public void h5MediaPlaysAsTheTeacherSaysAndBoardMediaFollowsThePlayFlag() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        CourseWareView pages = CourseSession.getInstance().getCourseWareView();
        server.command("cw-page 2026121101 8 7 Poem.html");
        assertTrue(AppRun.waitFor(() -> pages.getCurPageView() == pages.getPageView(8)));
        // The reply counts the members the command reached.
        assertTrue(server.command("cw-h5media 2026121101 8 audio1 1 2500").contains("1 member"));
        // Flag 1 plays and the 2500 ms become 2.5 seconds in the call into the page's script.
        assertTrue(AppRun.waitFor(() -> String.valueOf(lastUrl(pages.getPageView(8))).equals("javascript:window.SetMediaState(\"audio1\", true,2.5)")));
        server.command("cw-h5media 2026121101 8 audio1 2 4000");
        // Flag 2 pauses; 4000 ms is passed as 4.0.
        assertTrue(AppRun.waitFor(() -> String.valueOf(lastUrl(pages.getPageView(8))).equals("javascript:window.SetMediaState(\"audio1\", false,4.0)")));

        // an audio object on the board plays when the teacher's object says play
        server.command("room-del 2026121101 " + 0x01000008);
        // Deleting the H5 page's meta brings the main board, page 1, to the front.
        assertTrue(AppRun.waitFor(() -> pages.getCurPageView() == pages.getPageView(1)));
        server.command("cw-board 2026121101 1 50 5 1 0 Song.mp3");
        com.valnevik.view.media.AudioMediaView[] media = new com.valnevik.view.media.AudioMediaView[1];
        assertTrue(AppRun.waitFor(() -> (media[0] = viewOf(pages.getPageView(1), com.valnevik.view.media.AudioMediaView.class)) != null
                && media[0].getPlayer() != null && media[0].getPlayer().getPlayWhenReady()));
        server.command("cw-board 2026121101 1 50 5 0 2 Song.mp3");
        // The same board object sent with different values stops the player.
        assertTrue(AppRun.waitFor(() -> !media[0].getPlayer().getPlayWhenReady()));
        // Board objects use 0x64000000 combined with their id, here 50.
        server.command("room-del 2026121101 " + (0x64000000 | 50));
    }

    @Test
    public void theTeachersH5MediaActionIsSentToTheRoom() throws Exception {
        AppRun.enterRoom("13800000001", "Fractions");
        server.command("cw-page 2026121101 3 7 Poem.html");
        CourseWareView pages = CourseSession.getInstance().getCourseWareView();
        assertTrue(AppRun.waitFor(() -> pages.getPageView(3) instanceof CourseH5TeacherView));
        android.webkit.WebView web = viewOf(pages.getPageView(3), android.webkit.WebView.class);
        // the page reports that its audio element started, as its script does through the bridge
        String message = "{\"event\":\"mediaState\",\"type\":0,\"id\":\"audio1\",\"is_play\":true,\"pos\":3.0}";
        AppRun.pageSends(web, "pptCommand", message);
        // The page's report reaches the room as a ctrl message naming the element.
        assertTrue(AppRun.waitFor(() -> server.command("room-sent 2026121101 ctrl").contains("\"element_id\":\"audio1\"")));
        String sent = server.command("room-sent 2026121101 ctrl");
        // The message has type 30, the page's cw id and flag 1, since the page reported is_play
        // true.
        assertTrue(sent, sent.contains("\"type\":30") && sent.contains("\"cw_id\":3") && sent.contains("\"flag\":1"));
    }

    /** The room's page tab bar over the pages. */
    private static CourseTabLayout tabs(CourseWareView pages) {
        // Read by reflection from the field tabLayout.
        return org.robolectric.util.ReflectionHelpers.getField(pages, "tabLayout");
    }

    /** The visible rows of a list, laid out as the screen would, and the row that shows this text. */
    private static View rowOf(androidx.recyclerview.widget.RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // Measured and laid out at 800 by 4000 exactly, so the list creates its rows in the test;
        // the first row showing the text is returned, or null.
        list.layout(0, 0, 800, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void theTeachersTabsSwitchThePageForTheRoom() throws Exception {
        AppRun.enterRoom("13800000001", "Fractions");
        CourseWareView pages = CourseSession.getInstance().getCourseWareView();
        server.command("cw-page 2026121101 3 7 Poem.html");
        assertTrue(AppRun.waitFor(() -> pages.getCurPageView() == pages.getPageView(3)));
        // The board's state before the switch, so the check below sees it change.
        String board = stateOf(1);
        // Each tap waits over a second, more than the half second the app needs between taps.
        Thread.sleep(1100);
        tabs(pages).getBinding().whiteBoard.performClick();
        assertTrue(AppRun.waitFor(() -> pages.getCurPageView() == pages.getPageView(1)));
        assertTrue(AppRun.waitFor(() -> !stateOf(1).equals(board) && stateOf(1).contains("\"cw_id\":1")));
        // the page tools count the pages: the H5 page's one, the main board's 50, following its page
        assertNotNull(withText(pages.getPageView(3), "1/1"));
        Thread.sleep(1100);
        pages.getPageView(1).findViewById(com.luck.picture.lib.R.id.iconTwoId).performClick();
        // The board's next moves it to its second of 50 pages.
        assertTrue(AppRun.waitFor(() -> withText(pages.getPageView(1), "2/50") != null));
        Thread.sleep(1100);
        tabs(pages).getBinding().courseTab.performClick();
        assertTrue(AppRun.waitFor(() -> pages.getCurPageView() == pages.getPageView(3)));
        assertTrue(AppRun.waitFor(() -> stateOf(3).contains("\"cw_id\":3")));
    }

    @Test
    public void theTeacherAddsAPageFromTheCloudPicker() throws Exception {
        AppRun.enterRoom("13800000001", "Fractions");
        CourseWareView pages = CourseSession.getInstance().getCourseWareView();
        Thread.sleep(1100);
        tabs(pages).getBinding().addCourse.performClick();
        // The add button opens the cloud picker, which is built from its start request.
        android.app.Activity picker = AppRun.open(AppRun.nextStarted());
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(com.velnovio.cloud.R.id.recycler_view);
        View[] row = new View[1];
        assertTrue(AppRun.waitFor(() -> (row[0] = rowOf(list, "Algebra notes.pdf")) != null));
        row[0].performClick();
        assertTrue(AppRun.waitFor(() -> pages.getCurPageView() instanceof CoursePdfView
                && "Algebra notes.pdf".equals(pages.getCurPageView().getPageMeta().cw_name)));
        int cwId = pages.getCurPageView().getCwId();
        // The new page's meta under 0x01000000 | cwId holds the file's name.
        assertTrue(AppRun.waitFor(() -> server.command("room-get 2026121101 " + (0x01000000 | cwId)).contains("Algebra notes.pdf")));
        startDownloadService();
        CoursePdfView pdf = (CoursePdfView) pages.getCurPageView();
        // The added file downloads and shows its two pages.
        assertTrue(AppRun.waitFor(() -> (int) org.robolectric.util.ReflectionHelpers.getField(pdf, "pageCount") == 2));
    }

    /** The teacher, with an H5 page up front, taps the course tab: the page list that opens. */
    private static Fragment openPageList(CourseActivity room, CourseWareView pages) throws Exception {
        server.command("cw-page 2026121101 3 7 Poem.html");
        assertTrue(AppRun.waitFor(() -> pages.getCurPageView() == pages.getPageView(3)));
        Thread.sleep(1100);
        tabs(pages).getBinding().courseTab.performClick();
        Fragment[] list = new Fragment[1];
        assertTrue(AppRun.waitFor(() -> {
            // The list fragment is added by a transaction; running pending ones lets it be found
            // by its tag, and a non-null view means it was created.
            room.getSupportFragmentManager().executePendingTransactions();
            return (list[0] = room.getSupportFragmentManager().findFragmentByTag("course_switch")) != null && list[0].getView() != null;
        }));
        return list[0];
    }

    @Test
    public void theTeacherDeletesAPageFromThePageList() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000001", "Fractions");
        CourseWareView pages = CourseSession.getInstance().getCourseWareView();
        Fragment list = openPageList(room, pages);
        androidx.recyclerview.widget.RecyclerView rows = viewOf(list.getView(), androidx.recyclerview.widget.RecyclerView.class);
        View[] row = new View[1];
        assertTrue(AppRun.waitFor(() -> (row[0] = rowOf(rows, "Poem")) != null));
        // The row's delete icon removes the page.
        row[0].findViewById(com.luck.picture.lib.R.id.icon_delete_course).performClick();
        assertTrue(AppRun.waitFor(() -> pages.getPageView(3) == null && pages.getCurPageView() == pages.getPageView(1)));
        // Once deleted, the meta's reply no longer starts with a JSON object.
        assertTrue(AppRun.waitFor(() -> !server.command("room-get 2026121101 " + 0x01000003).startsWith("{")));
    }

    /** The system restores the classroom while its page list is open: the room restarts through the startup screen. */
    @Test
    public void aClassroomRestoredWithItsPageListOpenRestartsThroughTheStartupScreen() throws Exception {
        CourseActivity room = AppRun.enterRoom("13800000001", "Fractions");
        openPageList(room, CourseSession.getInstance().getCourseWareView());
        android.os.Bundle saved = new android.os.Bundle();
        // Saves the room's state as the system would before destroying it.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(room, saved);
        // A new classroom created from that state and the old intent sends the user to the start
        // screen instead.
        org.robolectric.Robolectric.buildActivity(CourseActivity.class, room.getIntent()).create(saved);
        assertEquals(com.jalnelia.aclass.activity.StartupActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // No classroom session is left.
        assertNull(CourseSession.getInstance());
    }

    @Test
    public void aWordPageDownloadsItsConvertedFileAndShowsItsPages() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        CourseWareView pages = CourseSession.getInstance().getCourseWareView();
        server.command("cw-page 2026121101 4 3 Reading.docx");
        assertTrue(AppRun.waitFor(() -> pages.getPageView(4) != null && pages.getCurPageView() == pages.getPageView(4)));
        startDownloadService();
        CoursePdfView word = (CoursePdfView) pages.getPageView(4);
        // The converted file, not the Word file, supplies the two pages.
        assertTrue(AppRun.waitFor(() -> (int) org.robolectric.util.ReflectionHelpers.getField(word, "pageCount") == 2));
        server.command("room-del 2026121101 " + 0x01000004);
    }

    @Test
    public void aPptPackageDownloadsUnpacksAndLoadsItsIndexPage() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        CourseWareView pages = CourseSession.getInstance().getCourseWareView();
        server.command("cw-page 2026121101 5 4 Slides.zip");
        assertTrue(AppRun.waitFor(() -> pages.getPageView(5) instanceof CourseH5View && pages.getCurPageView() == pages.getPageView(5)));
        startDownloadService();
        // The unpacked package's index page, in a folder named after the package, is loaded.
        assertTrue(AppRun.waitFor(() -> String.valueOf(lastUrl(pages.getPageView(5))).endsWith("/Slides/index.html")));
        server.command("room-del 2026121101 " + 0x01000005);
    }

    /** An H5 page sent before its address is known loads the address when a later meta for the page brings it. */
    @Test
    public void anH5PageWithoutAnAddressLoadsItWhenALaterMetaBringsIt() throws Exception {
        AppRun.enterRoom("13800000002", "Fractions");
        CourseWareView pages = CourseSession.getInstance().getCourseWareView();
        // The meta is a template: %s is replaced by the converted address, first empty and then
        // filled.
        String meta = "{\"ver\":1,\"type\":4,\"data\":{\"cw_id\":3,\"cw_type\":4,\"cw_name\":\"Poem.html\",\"cw_zorder\":2,"
                + "\"cw_flags\":0,\"cw_ori_url\":\"/courseware/Poem.html\",\"cw_conv_url\":\"%s\",\"cw_package_url\":\"\"}}";
        server.command("room-kv 2026121101 " + 0x01000003 + " " + String.format(meta, ""));
        // The page is created even without an address.
        assertTrue(AppRun.waitFor(() -> pages.getPageView(3) instanceof CourseH5View));
        server.command("room-kv 2026121101 " + 0x01000003 + " " + String.format(meta, "/courseware/Poem.html"));
        // A second meta for the same page loads the address it brings.
        assertTrue(AppRun.waitFor(() -> String.valueOf(lastUrl(pages.getPageView(3))).endsWith("/courseware/Poem.html")));
    }
}
