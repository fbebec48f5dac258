/*
 * Each test logs a student in, enters the class code on the main screen and takes the loader
 * intent that results, then drives LoadPlaybackActivity and the replay room against the
 * StandInServer. Free space is set through ShadowStatFs in 4 KB blocks so that the loader's disk
 * check can be passed or failed on purpose. The replay player is reached through its Robolectric
 * shadow, which reports position and speed in milliseconds and as a factor. The server's
 * playback-position and playback-report commands set and read the progress the app saves, in
 * seconds.
 */
package com.jalnelia.aclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static host.AppRun.find;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalnelia.aclass.fragment.ClassCodeFragment;
import com.jalnelia.aclass.fragment.CourseViewPagerFragment;
import com.jalnelia.upload.util.MD5;
import com.base.common.ViewIds;
import com.luck.picture.lib.R;
import com.velnovio.data_module.enitiy.ConnectCourse;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import host.AppRun;
import standin.shadows.ShadowWenbaPellemexSdk;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.view.ReplayLayout;
import standin.server.StandInServer;

/** A recorded class loaded from its class code (storage, cache, disk, download, interrupt, network), then replay. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    /**
     * Typed into the class-code dialog, and also the class key for the server's playback commands.
     */
    private static final String CLASS_CODE = "ABCD1234EFGH5678IJKL90";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "com.easy_speed.meeting.SECURITY_PXX100");
        // 1 << 20 blocks of 4 KB is 4 GB free, far above the 300 MB reserve, so default tests pass
        // the disk check.
        freeSpace(1 << 20);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The device's free space in 4 KB blocks, where the app reads it (external storage and its files dir). */
    private static void freeSpace(int blocks) {
        // Total blocks 1 << 21 is 8 GB; free and available are both set to the given count.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 21, blocks, blocks);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1 << 21, blocks, blocks);
        // The data directory always keeps 4 GB free, so only external storage ever runs short.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 21, 1 << 20, 1 << 20);
    }

    /** The student logs in, opens the main screen, types the class code and confirms: the loader's intent. */
    private Intent playbackFromClassCode() throws Exception {
        // A new empty UserInfo comes first, so no user data from an earlier test is left.
        UserLiveData.Companion.getInstance().setValue(new UserInfo());
        UserLiveData.Companion.getInstance().updateLoginUserPwd("13800000002", "e9a5b934db6905019371cfe0d9a9ede8", null);
        // The login is asynchronous; the main screen is only opened once the user is permitted.
        assertTrue(AppRun.waitFor(() -> UserLiveData.Companion.getInstance().isPermitted()));
        ARouter.getInstance().build("/pxx/activity/mainActivity").navigation(RuntimeEnvironment.getApplication());
        MainActivity main = AppRun.open(AppRun.nextStarted());
        CourseViewPagerFragment pager = fragment(main, CourseViewPagerFragment.class);
        // The badge icon on the course pager opens the class-code dialog.
        pager.getView().findViewById(com.lanrivex.res.ViewIds.badgeIcon).performClick();
        ClassCodeFragment dialog = fragment(main, ClassCodeFragment.class);
        ((EditText) dialog.getView().findViewById(R.id.et_input)).setText(CLASS_CODE);
        dialog.getView().findViewById(R.id.confirm).performClick();
        Intent next = AppRun.nextStarted();
        assertEquals(LoadPlaybackActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        Object[] found = new Object[1];
        // A one-slot array, because the lambda needs an effectively final holder; it waits until
        // the fragment exists and its view has been created.
        AppRun.waitFor(() -> (found[0] = find(activity.getSupportFragmentManager().getFragments(), type)) != null
                && ((Fragment) found[0]).getView() != null);
        return type.cast(found[0]);
    }

    private static String recordUrl(Intent loader) {
        // The record URL is nested inside the ConnectCourse extra that the loader receives.
        return ((ConnectCourse) loader.getSerializableExtra("ConnectCourse")).getCourseInfo().getCourseRecordInfo().getRecordUrl();
    }

    /** The room opened by the loader, with the course whose local replay file is set. */
    private static ConnectCourse openedRoom() {
        Intent room = AppRun.nextStarted();
        assertNotNull(room);
        assertEquals(CourseActivity.class.getName(), room.getComponent().getClassName());
        return (ConnectCourse) room.getSerializableExtra("courseInfo");
    }

    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }


    /** The loader opened from the class code downloads the recording, then the room opens in replay mode. */
    private org.robolectric.android.controller.ActivityController<CourseActivity> enterReplay() throws Exception {
        Intent loader = playbackFromClassCode();
        // The recording as the loader keeps it (fetched from the server; the download itself is the first test's job).
        File cache = new File(com.jalnelia.aclass.utils.FileUtils.getCacheRoot(), MD5.md5String(recordUrl(loader)));
        cache.getParentFile().mkdirs();
        // Downloaded straight from the server, so the loader finds the recording cached and opens
        // the room without its own download.
        try (java.io.InputStream in = new java.net.URL(recordUrl(loader)).openStream()) {
            Files.copy(in, cache.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // The loader starts the room; roomIntent then takes that start from the queue.
        AppRun.open(loader);
        org.robolectric.android.controller.ActivityController<CourseActivity> room =
                org.robolectric.Robolectric.buildActivity(CourseActivity.class, roomIntent()).setup();
        // A position of zero or more shows the player has loaded the recording.
        assertTrue(AppRun.waitFor(() -> CourseSession.getInstance() != null && player().replayPosition() >= 0));
        return room;
    }

    private static Intent roomIntent() {
        Intent room = AppRun.nextStarted();
        assertNotNull(room);
        assertEquals(CourseActivity.class.getName(), room.getComponent().getClassName());
        return room;
    }

    private static ShadowWenbaPellemexSdk player() {
        // Shadow.extract returns the shadow attached to the session's SDK object, which exposes
        // the replay position and speed.
        return org.robolectric.shadow.api.Shadow.extract(CourseSession.getInstance().getSdk());
    }

    @After
    public void leaveRoom() {
        AppRun.leaveRoom();
    }

    /** A new test's app has no recordings cached yet. */
    @Before
    public void emptyCache() {
        // listFiles returns null when the directory does not exist yet; only files are deleted,
        // and any folders stay.
        File[] cached = new File(com.jalnelia.aclass.utils.FileUtils.getCacheRoot()).listFiles();
        if (cached != null) for (File f : cached) if (f.isFile()) f.delete();
    }

    /** Creates the download service the app started (as the system would); the library may still hold a live one. */
    private static void runDownloadService() throws Exception {
        // If no service start shows up within the wait, nothing is run here.
        if (AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null)) {
            AppRun.startNextService();
        }
    }

    @Test
    public void theRecordingDownloadsWithProgressThenTheRoomReplaysItAndThePadTwinOpensIt() throws Exception {
        Intent loader = playbackFromClassCode();
        LoadPlaybackActivity activity = AppRun.open(loader);
        TextView progress = activity.findViewById(R.id.tv_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Shows 0% before the download service has run at all.
        assertEquals("0%", progress.getText().toString());
        runDownloadService();
        Intent roomIntent = roomIntent();
        assertTrue(activity.isFinishing());
        // a share of the known size (FileDownloader learns it from its bytes=0-0 trial); a small file may finish first
        assertTrue(progress.getText().toString(), progress.getText().toString().matches("(100|[1-9]?[0-9])%"));
        File file = new File(((ConnectCourse) roomIntent.getSerializableExtra("courseInfo")).getCourseInfo().getCourseRecordInfo().getReplayFile());
        // The downloaded file lands at the same MD5-named cache path that enterReplay builds by
        // hand.
        assertEquals(new File(com.jalnelia.aclass.utils.FileUtils.getCacheRoot(), MD5.md5String(recordUrl(loader))), file);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("REC replay_shapes.bin\n"));
        // The server's recording is 1024 bytes, the 1 KB the disk check counts later.
        assertEquals(1024, file.length());

        // The room plays the downloaded file: its real length (45 min) on the bar, the position moving.
        CourseActivity room = AppRun.open(roomIntent);
        assertTrue(CourseSession.isReplayMode());
        // Over 300 ms, so the position is moving, not only loaded.
        assertTrue(AppRun.waitFor(() -> CourseSession.getInstance() != null && player().replayPosition() > 300));
        ReplayLayout replay = room.findViewById(com.easy_speed.meeting.R.id.course_session_replay);
        assertEquals("45:00", ((TextView) replay.findViewById(R.id.replay_time_all)).getText().toString());
        AppRun.leaveRoom();

        // The large-screen twin loads the same way; the recording is cached now, so the room opens at once.
        Intent pad = new Intent(loader).setClass(RuntimeEnvironment.getApplication(), PadLoadPlaybackActivity.class);
        AppRun.open(pad);
        assertEquals(file.getAbsolutePath(), openedRoom().getCourseInfo().getCourseRecordInfo().getReplayFile());
    }


    /** The replay position (s) the server keeps from this user's progress reports of the class; -1 before any. */
    private int reportedSeconds() {
        String report = server.command("playback-report 1002 " + CLASS_CODE);
        // A reply that does not start with "{" means no report yet; otherwise replay_progress
        // holds seconds.
        return report.startsWith("{") ? com.google.gson.JsonParser.parseString(report).getAsJsonObject()
                .get("replay_progress").getAsInt() : -1;
    }

    /** A tap on the bar at that share of its track. */
    private static void tapBar(android.widget.SeekBar bar, float share) {
        // For width 500 and padding 20 on each side, share 1 gives 20 + 460 = 480, the right end
        // of the track.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, android.view.MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, android.view.MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    /** A finger's event at (x, y) on the view, as the screen hands it on. */
    private static void touch(View view, int action, float x, float y) {
        // Down time 0 and meta state 0; the event is recycled after dispatch so it goes back to
        // the pool.
        android.view.MotionEvent event = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }


    @Test
    public void theReplayResumesWhereTheServerSaysAndPausesWithAReport() throws Exception {
        // The server is told the user stopped at 600 s, which is 10:00.
        server.command("playback-position 1002 " + CLASS_CODE + " 600");
        org.robolectric.android.controller.ActivityController<CourseActivity> screen = enterReplay();
        CourseActivity room = screen.get();
        ReplayLayout replay = room.findViewById(com.easy_speed.meeting.R.id.course_session_replay);
        android.widget.SeekBar bar = replay.findViewById(R.id.replay_seekbar);
        android.widget.CheckBox play = replay.findViewById(R.id.replay_play);
        // Resumed at the server's 10:00 of 45:00: the bar at 22%, past the class-start mark (2:00 in), label off.
        assertTrue(AppRun.waitFor(() -> player().replayPosition() >= 600_000 && bar.getProgress() == 22 && bar.isEnabled()));
        // Under 610,000 ms means playback resumed at the saved point and did not skip past it.
        assertTrue(player().replayPosition() < 610_000);
        assertEquals(View.VISIBLE, replay.findViewById(R.id.iv_replay_mark).getVisibility());
        assertEquals(View.GONE, replay.findViewById(R.id.iv_replay_mark_text).getVisibility());
        assertFalse(play.isChecked());

        // Pause: the player stops and the position goes to the server.
        play.performClick();
        // Checked means paused on this control; it was unchecked while playing.
        assertTrue(play.isChecked());
        int paused = player().replayPosition();
        assertTrue(AppRun.waitFor(() -> reportedSeconds() >= 600));
        // After 300 ms the position must not have moved, which shows the player stopped.
        Thread.sleep(300);
        assertEquals(paused, player().replayPosition());
        // The controls report the last position the player told them (whole seconds).
        assertTrue(Math.abs(paused / 1000 - reportedSeconds()) <= 1);

        // Leaving: the last position still reaches the server, though the screen closes with its view model.
        server.command("playback-position 1002 " + CLASS_CODE + " 0");
        room.finish();
        // Takes the controller through pause, stop and destroy, as when the screen closes.
        screen.pause().stop().destroy();
        assertTrue(AppRun.waitFor(() -> reportedSeconds() >= 600));
    }

    @Test
    public void seekAndSpeedRulesTheBarsEndTheSpeedMenuAndTheDiskCheck() throws Exception {
        CourseActivity room = enterReplay().get();
        ReplayLayout replay = room.findViewById(com.easy_speed.meeting.R.id.course_session_replay);
        android.widget.SeekBar bar = replay.findViewById(R.id.replay_seekbar);
        android.widget.CheckBox play = replay.findViewById(R.id.replay_play);
        assertTrue(AppRun.waitFor(() -> bar.isEnabled() && player().replayPosition() > 0));
        // The speeds the menu offers, as the player gets them; back at 1x the label is the plain "speed".
        int[] views = {R.id.half_times, R.id.one_half_times, R.id.two_times, R.id.three_times, R.id.one_times};
        float[] speeds = {0.75f, 1.25f, 1.5f, 2f, 1f};
        TextView label = replay.findViewById(R.id.replay_speed);
        for (int k = 0; k < views.length; k++) {
            replay.findViewById(views[k]).performClick();
            assertEquals(speeds[k], player().replaySpeed(), 0f);
            assertTrue(replay.findViewById(views[k]).isSelected());
        }
        assertEquals(room.getString(R.string.str_speed), label.getText().toString());

        // The bar's end seeks one second before the end (44:59), which then plays out: the end panel, paused, reported.
        tapBar(bar, 1f);
        assertTrue(AppRun.waitFor(() -> reportedSeconds() == 2699));
        assertTrue(AppRun.waitFor(() -> replay.findViewById(R.id.replay_finish_layout).getVisibility() == View.VISIBLE));
        assertTrue(play.isChecked());
        assertEquals(100, bar.getProgress());
        // 2,700,000 ms is the full 45:00.
        assertEquals(2_700_000, player().replayPosition());
        assertTrue(AppRun.waitFor(() -> reportedSeconds() == 2700));
        // "Replay" starts from the beginning.
        replay.findViewById(R.id.replay_replay).performClick();
        // Under 5000 ms means playback restarted from the beginning.
        assertTrue(AppRun.waitFor(() -> bar.isEnabled() && player().replayPosition() > 0 && player().replayPosition() < 5000));
        assertFalse(play.isChecked());
        assertTrue(AppRun.waitFor(() -> replay.findViewById(R.id.replay_finish_layout).getVisibility() == View.GONE));
        AppRun.leaveRoom();

        // The disk check: the recording (1 KB) and the 300 MB reserve must both fit; one block short shows the dialog.
        new File(com.jalnelia.aclass.utils.FileUtils.getCacheRoot(), MD5.md5String(
                server.baseUrl() + "files/replay_shapes.bin")).delete();
        Intent loader = new Intent(RuntimeEnvironment.getApplication(), LoadPlaybackActivity.class)
                .putExtra("ConnectCourse", (java.io.Serializable) ((ConnectCourse) room.getIntent().getSerializableExtra("courseInfo")));
        ((ConnectCourse) loader.getSerializableExtra("ConnectCourse")).getCourseInfo().getCourseRecordInfo().setReplayFile("");
        // 76,800 blocks of 4096 bytes is exactly 300 MB, so the 1 KB recording on top does not fit
        // and the dialog shows.
        freeSpace(76_800);
        AppRun.open(loader);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog(), ViewIds.dialogCancel);
        // One more block is 300 MB plus 4 KB, enough for the 1 KB recording, so loading goes
        // ahead.
        freeSpace(76_801);
        LoadPlaybackActivity fits = AppRun.open(loader);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(fits.getString(R.string.str_file_loading), ((TextView) fits.findViewById(R.id.tv_load_status)).getText().toString());
    }

    @Test
    public void aCachedRecordingOpensAtOnceAndLowDiskStopsTheDownloadWithItsDialog() throws Exception {
        Intent loader = playbackFromClassCode();
        // Not enough room for the recording and the 300 MB reserve: the low-disk dialog, no download; clear leaves.
        freeSpace(70_000);
        LoadPlaybackActivity low = AppRun.open(loader);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(low.getString(R.string.go_setting_management_disk),
                ((TextView) dialog.findViewById(ViewIds.dialogTitle)).getText().toString());
        // Confirm on the low-disk dialog closes the loader.
        tap(dialog, ViewIds.dialogConfirm);
        assertTrue(low.isFinishing());
        File cache = new File(com.jalnelia.aclass.utils.FileUtils.getCacheRoot(), MD5.md5String(recordUrl(loader)));
        // No cache file was created, so no download started.
        assertFalse(cache.exists());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A recording already in the cache (named by the MD5 of its address) opens the room without a download.
        freeSpace(1 << 20);
        cache.getParentFile().mkdirs();
        // The content is not a real recording; the loader accepts it by name alone and leaves the
        // content as it is.
        Files.write(cache.toPath(), "cached".getBytes(StandardCharsets.UTF_8));
        AppRun.open(loader);
        assertEquals(cache.getAbsolutePath(), openedRoom().getCourseInfo().getCourseRecordInfo().getReplayFile());
        assertEquals("cached", new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void withoutStorageThePermissionIsAskedAndARefusalShowsTheSettingsDialog() throws Exception {
        Intent loader = playbackFromClassCode();
        // Android 11 and later: storage is the all-files access, which this device hasn't given.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Marks all-files access as refused, so storage counts as missing.
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoadPlaybackActivity activity = AppRun.open(loader);
        // The retry view shows while storage is missing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_retry).getVisibility());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Feeds a denial back as the result of the loader's own request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Refused without the system offering to ask again: the dialog points to the settings.
        assertEquals(activity.getString(R.string.str_course_need_storage_refuse),
                ((TextView) dialog.findViewById(ViewIds.dialogTitle)).getText().toString());
        // Cancel on the settings dialog closes the loader.
        tap(dialog, ViewIds.dialogCancel);
        assertTrue(activity.isFinishing());
    }
}
