/*
 * Drives the running app under Robolectric against a test server, made before each test and
 * stopped after it, through its background work: the long link's login and its pushes,
 * reconnecting after the network returns, the token keep-alive timer, writing, rolling and
 * uploading log files, and starting crash reporting. The tests see the server's side only through
 * text commands such as "link" and "uploads", and their assertions match the exact reply text. The
 * app's private state is read or reset by reflection on fields such as ykService, tokenCheckTask,
 * logTask, sInstance, instance and crashInitialized, so renaming any of these breaks the tests.
 */
package com.jalnelia.aclass.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.drariza.rtc.pellemex.RecorderLog;
import com.jalnelia.aclass.activity.StartupActivity;
import com.jalnelia.aclass.log.LogFileWriter;
import com.jalnelia.aclass.log.UploadLogManager;
import com.jalnelia.aclass.utils.FileUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.YkService;
import com.jalnelia.aclass.activity.MainActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.velnovio.data_module.api.UserInfoProvider;
import com.velnovio.data_module.enitiy.CloudDrivePushData;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.event.EventBusUtils;
import com.velnovio.login.activity.SmsLoginActivity;
import com.velnovio.proxy.ServiceLocator;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.time.Duration;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import host.AppRun;
import standin.server.StandInServer;

/** Token keep-alive, the long link and its pushes, log files, crash reporting. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * A new server for each test, from AppRun.server() in setUp.
     */
    private StandInServer server;
    /**
     * Written by onCloudPush and read by a polling lambda; a copy-on-write list stays consistent
     * whichever thread the event bus delivers on.
     */
    private final List<CloudDrivePushData> cloudPushes = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
    }

    @After
    public void tearDown() {
        // The test's long link is closed and the service stopped, so neither its timers nor its link reach the next test.
        com.belvevel.ReliableApi.jni_reliable_destroy();
        YKApplication.getInstance().stopYkService();
        server.stop();
    }

    /**
     * Receives events only while registered, which happens around the cloud push in the first test
     * and nowhere else.
     */
    @Subscribe
    public void onCloudPush(CloudDrivePushData data) {
        cloudPushes.add(data);
    }

    /** Logs the teacher in as the saved-password login does and opens the main screen by its route. */
    private MainActivity openMain() throws Exception {
        // A fresh UserInfo first, so the saved-password login starts from an empty user rather
        // than one a previous step left behind.
        UserLiveData.Companion.getInstance().setValue(new UserInfo());
        UserLiveData.Companion.getInstance().updateLoginUserPwd("13800000001", "e9a5b934db6905019371cfe0d9a9ede8", null);
        // Polls until the login reports the user permitted; the route below is taken only after
        // that, and the assertion fails if AppRun's wait runs out first.
        assertTrue(AppRun.waitFor(() -> UserLiveData.Companion.getInstance().isPermitted()));
        ARouter.getInstance().build("/pxx/activity/mainActivity").navigation(RuntimeEnvironment.getApplication());
        // The navigation only records a start request; nextStarted returns that intent and
        // AppRun.open builds the activity from it.
        Intent next = AppRun.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return AppRun.open(next);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so this throws
        // NoSuchFieldException if the field is moved to a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static TimerTask tokenCheck() throws Exception {
        // The YkService the application currently holds; after a stop and start this is the new
        // instance, with a new task.
        Object service = field(YKApplication.getInstance(), "ykService");
        // Tests call run() on this task directly to make one keep-alive happen now instead of
        // waiting for the timer.
        return (TimerTask) field(service, "tokenCheckTask");
    }

    /** How many keep-alives the teacher has sent, as the server counts them. */
    private int keepAlives() {
        // Reads the count from the server's link report; for a report ending "keep-alives:
        // {1001=3}" this gives 3, and with no entry for 1001 it gives 0.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("1001=(\\d+)").matcher(server.command("link"));
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private static String token() {
        return ServiceLocator.getService(UserInfoProvider.class).getUserInfo().getToken();
    }

    /** The texts of the toasts shown (the app's toasts show their text in their own view). */
    private static List<String> toastTexts() {
        List<String> texts = new java.util.ArrayList<>();
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Toasts whose view is not a ViewGroup are skipped, and the first child of the others
            // is taken to be the TextView holding the text.
            if (toast.getView() instanceof android.view.ViewGroup) {
                texts.add(((android.widget.TextView) ((android.view.ViewGroup) toast.getView()).getChildAt(0)).getText().toString());
            }
        }
        return texts;
    }

    private Intent broadcast(String action) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        AppRun.waitFor(() -> {
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                // No break: a later matching broadcast overwrites an earlier one, so the last one
                // recorded is returned.
                if (action.equals(i.getAction())) found[0] = i;
            }
            return found[0] != null;
        });
        // Null when no broadcast with this action was recorded before the wait ended; the result
        // of waitFor itself is not checked.
        return found[0];
    }

    @Test
    public void longLinkLogsInWhenLoggedInAndRoutesThePushes() throws Exception {
        openMain();
        // The link report lists each logged-in user's state; the message argument prints the whole
        // report if the wait fails.
        assertTrue(server.command("link"), AppRun.waitFor(() -> server.command("link").contains("1001 heartbeat 2 token current")));

        String[][] pushes = {{"refresh", "RefreshCourse"}, {"update", "UpdateCourse"}, {"countdown", "CourseCountdown"}};
        for (String[] push : pushes) {
            String json = "{\"course_id\":\"2026121101\",\"kind\":\"" + push[0] + "\"}";
            // The server's reply names the message number for each kind (refresh 165, update 164,
            // countdown 163) and how many connections received it.
            assertEquals("pushed message " + (push[0].equals("refresh") ? 165 : push[0].equals("update") ? 164 : 163)
                    + " to 1 connection(s)", server.command("push 1001 " + push[0] + " " + json));
            Intent intent = broadcast(push[1]);
            // The broadcast carries the pushed JSON unchanged under "jsontxt"; the null check
            // keeps a missing broadcast an assertion failure named after its action.
            assertEquals(push[1], json, intent == null ? null : intent.getStringExtra("jsontxt"));
            assertEquals("com.easy_speed.meeting", intent.getPackage());
        }

        // Registered only for the cloud push, and unregistered in finally, so the test object
        // never stays subscribed after a failure.
        EventBusUtils.register(this);
        try {
            server.command("push all cloud {\"file\":{\"file_id\":7,\"file_name\":\"a.pdf\",\"trans_status\":2}}");
            assertTrue(AppRun.waitFor(() -> !cloudPushes.isEmpty()));
        } finally {
            EventBusUtils.unregister(this);
        }
        // Someone else's push doesn't reach this user.
        assertEquals("pushed message 165 to 0 connection(s)", server.command("push 1002 refresh {}"));
    }

    @Test
    public void aLinkTheServerDropsIsConnectedAgainOnceTheNetworkIsUp() throws Exception {
        openMain();
        assertTrue(AppRun.waitFor(() -> server.command("link").contains("1001 heartbeat 2 token current")));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Kept to be put back once the test has shown the link waiting.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();

        // Without network the dropped link waits.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Robolectric does not announce the change by itself; the broadcast makes the app's
        // receiver read the new state and clear YkService.hasNetwork.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppRun.waitFor(() -> !YkService.hasNetwork));
        // The server closes the user's link from its side while the app believes there is no
        // network.
        assertEquals("dropped 1 connection(s)", server.command("link-drop 1001"));
        long dropped = System.currentTimeMillis();
        // Used only as a pause of about three seconds; its result is ignored.
        AppRun.waitFor(() -> System.currentTimeMillis() > dropped + 3_000);
        // No heartbeat line for the user means the app did not log in again during the pause.
        assertFalse(server.command("link").contains("1001 heartbeat"));

        // The network comes back: the app connects and logs in again.
        shadowOf(cm).setActiveNetworkInfo(network);
        // The same broadcast with the network restored is what starts the reconnect and login.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(server.command("link"), AppRun.waitFor(() -> server.command("link").contains("1001 heartbeat 2 token current")));
        assertTrue(YkService.hasNetwork);
    }

    @Test
    public void keepAliveRunsFiveSecondsAfterStartThenEveryTwentyMinutesOnlyWhileLoggedIn() throws Exception {
        // Not logged in: the check runs, but asks nothing.
        long before = System.currentTimeMillis();
        // A restart schedules a new token check now, between the times taken before and after it,
        // which bound the expected schedule.
        YKApplication.getInstance().stopYkService();
        YKApplication.getInstance().startYkService();
        long after = System.currentTimeMillis();
        // Before its first run a fixed-delay task reports (first run - period): 5 s after start, less 20 min.
        long scheduled = tokenCheck().scheduledExecutionTime();
        // Worked through: a start at time t gives a first run at t + 5000, reported as t + 5000 -
        // 1200000, that is t - 1195000.
        assertTrue(scheduled >= before + 5_000 - 1_200_000 && scheduled <= after + 5_000 - 1_200_000);
        // Waiting past six seconds lets the first run happen; with nobody logged in, the server
        // records no keep-alive.
        AppRun.waitFor(() -> System.currentTimeMillis() > after + 6_000);
        assertTrue(server.command("link"), server.command("link").endsWith("keep-alives: {}"));

        UserLiveData.Companion.getInstance().setValue(new UserInfo());
        UserLiveData.Companion.getInstance().updateLoginUserPwd("13800000001", "e9a5b934db6905019371cfe0d9a9ede8", null);
        assertTrue(AppRun.waitFor(() -> UserLiveData.Companion.getInstance().isPermitted()));
        // Restarted after the login, so the first run five seconds on finds a logged-in user.
        YKApplication.getInstance().stopYkService();
        YKApplication.getInstance().startYkService();
        long start = System.currentTimeMillis();
        AppRun.waitFor(() -> System.currentTimeMillis() > start + 4_000);
        // At four seconds the first run has not happened yet.
        assertTrue(server.command("link").endsWith("keep-alives: {}"));
        assertTrue(AppRun.waitFor(() -> server.command("link").endsWith("keep-alives: {1001=1}")));
        // The first keep-alive came at least five seconds after the restart.
        assertTrue(System.currentTimeMillis() - start >= 5_000);
        AppRun.waitFor(() -> System.currentTimeMillis() > start + 8_000);
        // Still one at eight seconds, because the next run is twenty minutes after the first.
        assertTrue(server.command("link").endsWith("keep-alives: {1001=1}"));
    }

    @Test
    public void keepAliveSavesARenewedTokenAndHandsItOnAndLogsOutOnCode7() throws Exception {
        openMain();
        assertTrue(AppRun.waitFor(() -> server.command("link").contains("1001 heartbeat 2 token current")));
        List<Object> posted = new CopyOnWriteArrayList<>();
        // Collects every value posted under "token" during the test.
        LiveEventBus.get("token").observeForever(posted::add);

        // The same token: nothing changes.
        String old = token();
        // The count before the run, so the wait below only passes once this run has reached the
        // server.
        int sent = keepAlives();
        tokenCheck().run();
        assertTrue(AppRun.waitFor(() -> keepAlives() > sent));
        // Runs the main looper for 200 ms, so a post scheduled on it would have arrived before the
        // checks that nothing changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(old, token());
        assertTrue(posted.isEmpty());

        // A renewed token is saved, posted and set on the link.
        server.command("token-renew 1001");
        tokenCheck().run();
        assertTrue(AppRun.waitFor(() -> !old.equals(token())));
        assertTrue(AppRun.waitFor(() -> posted.contains(token())));
        // The link still reports the current token, so it was handed the renewed one.
        assertTrue(server.command("link"), AppRun.waitFor(() -> server.command("link").contains("1001 heartbeat 2 token current")));

        // Code 7: the server's message is shown and, a second later, the user is logged out.
        server.command("token-expire 1001");
        // After the server marks the token expired, this run gets code 7 back.
        tokenCheck().run();
        assertTrue(AppRun.waitFor(() -> toastTexts().contains("login expired, please log in again")));
        Intent next = AppRun.nextStarted();
        assertEquals(SmsLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserLiveData.Companion.getInstance().isPermitted());
        // Auto-login is no longer set after the logout.
        assertNotEquals(Boolean.TRUE, YKApplication.getInstance().getBoolean("auto_login", false));
    }

    private static String read(File f) throws Exception {
        // A missing file reads as an empty string, so the waits that use it stay false instead of
        // throwing.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static File todaysLog(File dir, int index) {
        // Index 1 gives "pellemex_log-" then today's "yyyy-MMdd" then "-01.txt"; index 10 gives
        // "-10.txt".
        return new File(dir, String.format("pellemex_log-%s-%02d.txt", new SimpleDateFormat("yyyy-MMdd").format(new Date()), index));
    }

    @Test
    public void logLinesGoToTodaysLogFileAndToTheOpenCoursesCopy() throws Exception {
        // A new process: the app's log writer and log manager are made afresh by the start screen.
        for (Class<?> type : new Class<?>[]{LogFileWriter.class, UploadLogManager.class}) {
            // The two classes name their singleton field differently; setting it to null makes the
            // next start build a new instance.
            Field f = type.getDeclaredField(type == LogFileWriter.class ? "sInstance" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // With no user logged in, the start screen moves on to the SMS login, which the next line
        // checks.
        Robolectric.buildActivity(StartupActivity.class).setup();
        assertEquals(SmsLoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        File log = todaysLog(new File(FileUtils.getAppDataDir()), 1);
        RecorderLog.logInfo("BackgroundJobsTest", "before class");
        assertTrue(AppRun.waitFor(() -> {
            try {
                // A written line carries the tag and ends with ": " followed by the message and a
                // newline.
                return read(log).contains("BackgroundJobsTest") && read(log).contains(": before class\n");
            } catch (Exception e) {
                return false;
            }
        }));

        // The path is built by string concatenation, so it depends on getExternalCacheDir ending
        // in a separator.
        File course = new File(FileUtils.getExternalCacheDir() + "course_2026121101_0.txt");
        LogFileWriter.peekInstance().openCourse("2026121101");
        RecorderLog.logInfo("BackgroundJobsTest", "in class");
        assertTrue(AppRun.waitFor(() -> {
            try {
                // While a course is open, each line goes to the course copy as well as to the
                // day's file.
                return read(course).contains(": in class\n") && read(log).contains(": in class\n");
            } catch (Exception e) {
                return false;
            }
        }));
        LogFileWriter.peekInstance().closeCourse();
        RecorderLog.logInfo("BackgroundJobsTest", "after class");
        assertTrue(AppRun.waitFor(() -> {
            try {
                return read(log).contains(": after class\n");
            } catch (Exception e) {
                return false;
            }
        }));
        // After closeCourse, lines no longer reach the course copy.
        assertFalse(read(course).contains("after class"));
    }

    /** The daily log task of the running YkService, run as its timer runs it (off the main thread), to its end. */
    private static void runDailyLogTask() throws Exception {
        Object service = field(YKApplication.getInstance(), "ykService");
        // A TimerTask is a Runnable, so a plain thread runs it away from the main thread as the
        // timer would.
        Thread timer = new Thread((TimerTask) field(service, "logTask"));
        timer.start();
        // Waits until the task has returned before the test reads the server.
        AppRun.waitFor(() -> !timer.isAlive());
    }

    @Test
    public void logsAreUploadedDailyOnceAServerIsSelectedAndTheCourseCopyOnLeavingTheRoom() throws Exception {
        // The upload service's addresses are the app's settings (as the start command writes them).
        for (String[] upload : new String[][]{{"caproxy", "credit"}, {"try", "try"}, {"uploader", "chunk"}, {"fetch", "fetch"}, {"fileservice", "file"}}) {
            // Writes the five upload URLs, each named "upload_" plus a key plus "_url"; for
            // example "upload_try_url" becomes the server's base URL plus "upload/try".
            YKApplication.getInstance().putString("upload_" + upload[0] + "_url", server.baseUrl() + "upload/" + upload[1]);
        }
        // A new process: the start screen makes the log writer and the log manager.
        for (Class<?> type : new Class<?>[]{LogFileWriter.class, UploadLogManager.class}) {
            // Same reset as in the logging test, so the start screen builds the writer and manager
            // with the URLs above.
            Field f = type.getDeclaredField(type == LogFileWriter.class ? "sInstance" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Robolectric.buildActivity(StartupActivity.class).setup();
        assertEquals(SmsLoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // The start selects the saved server (1), which the daily task waits for.
        assertEquals(1, com.jalnelia.aclass.utils.AppEnvironment.peekInstance().getSelectedIndex());
        File log = todaysLog(new File(FileUtils.getAppDataDir()), 1);
        RecorderLog.logInfo("BackgroundJobsTest", "a day's work");
        // Waits for a line in the day's file, so the daily task has a file to upload.
        assertTrue(AppRun.waitFor(() -> log.length() > 0));
        UserLiveData.Companion.getInstance().setValue(new UserInfo());
        UserLiveData.Companion.getInstance().updateLoginUserPwd("13800000001", "e9a5b934db6905019371cfe0d9a9ede8", null);
        // The upload paths below begin with the logged-in user's id, 1001.
        assertTrue(AppRun.waitFor(() -> UserLiveData.Companion.getInstance().isPermitted()));

        // No server selected yet (index -1): the daily task uploads nothing.
        com.jalnelia.aclass.utils.AppEnvironment.peekInstance().setSelectedIndex(-1);
        runDailyLogTask();
        // With the selected index at -1 the task reaches the server not at all, and the time of
        // the last upload stays 0.
        assertEquals("no uploads", server.command("uploads"));
        assertEquals(0L, YKApplication.getInstance().getLong("lastNormalLogTime", 0L));

        // A server selected (as the login page's environment list does): the newest log file is uploaded (lesson
        // "0000000000") and the time noted; a run within the day uploads nothing more.
        ServiceLocator.getServerSelector().setServer(1);
        try {
            runDailyLogTask();
            // The expected reply begins with the user id, the lesson "0000000000" and the file
            // name, followed by a space.
            String stored = "1001/0000000000/" + log.getName() + " ";
            assertTrue(server.command("uploads"), AppRun.waitFor(() -> server.command("uploads").startsWith(stored)
                    && server.command("uploads").endsWith(" stored")));
            long noted = YKApplication.getInstance().getLong("lastNormalLogTime", 0L);
            assertTrue(noted > 0);
            runDailyLogTask();
            // A second run within the day leaves the noted time as it was.
            assertEquals(noted, YKApplication.getInstance().getLong("lastNormalLogTime", 0L));
            // One line in the upload list means the second run did not upload again.
            assertEquals(1, server.command("uploads").split("\n").length);
        } finally {
            // Put back in finally so that a failed assertion still leaves no server selected.
            com.jalnelia.aclass.utils.AppEnvironment.peekInstance().setSelectedIndex(-1);
        }

        // A course's copy of the log (the seed's room ids start with their date, as the upload reads it) is
        // uploaded when the room is left, under the course id, and kept.
        String courseId = "2026121101";
        File course = new File(FileUtils.getExternalCacheDir() + "course_" + courseId + "_0.txt");
        LogFileWriter.peekInstance().openCourse(courseId);
        RecorderLog.logInfo("BackgroundJobsTest", "in class");
        // Waits until the course copy has content.
        assertTrue(AppRun.waitFor(() -> course.length() > 0));
        LogFileWriter.peekInstance().closeCourse();
        // Submitted through ThreadUtils rather than called on the test thread; the wait below
        // polls for its result.
        com.velnovio.utils.ThreadUtils.submit2(() -> UploadLogManager.peekInstance().uploadCourseLog("course_" + courseId + "_0" + ".txt"));
        assertTrue(server.command("uploads"), AppRun.waitFor(() ->
                server.command("uploads").contains("1001/" + courseId + "/" + course.getName() + " " + course.length() + "/" + course.length() + " stored")));
        assertTrue(course.exists());

        // An id shorter than a date reads as no date after the cutoff: the copy moves to the cache, not uploaded
        File undated = new File(FileUtils.getExternalCacheDir() + "course_12345_0.txt");
        LogFileWriter.peekInstance().openCourse("12345");
        LogFileWriter.peekInstance().closeCourse();
        // Called directly on the test thread, so the checks right after it see the move already
        // done.
        UploadLogManager.peekInstance().uploadCourseLog(undated.getName());
        assertFalse(undated.exists());
        assertTrue(new File(FileUtils.getCacheDir(), undated.getName()).exists());
    }

    private static LogFileWriter writerFor(File dir) throws Exception {
        // Only the path is set on the config; the rest keeps its defaults.
        LogFileWriter.Config2 cfg = new LogFileWriter.Config2();
        cfg.setPath(dir.getPath());
        // The constructor is not public; calling it builds a writer for this directory without
        // touching the app's singleton, and building it alone applies the rolling and pruning
        // checked below.
        Constructor<LogFileWriter> c = LogFileWriter.class.getDeclaredConstructor(android.content.Context.class, LogFileWriter.Config2.class);
        c.setAccessible(true);
        return c.newInstance(RuntimeEnvironment.getApplication(), cfg);
    }

    private static void fill(File f, long size) throws Exception {
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            // setLength sets the size without writing content, which is enough for checks made on
            // size.
            r.setLength(size);
        }
    }

    @Test
    public void logFilesRollPastFiveMegabytesOrOnANewDayAndEightAreKept() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rolling");
        assertTrue(dir.mkdirs());
        // Nine of today's files, 01 to 09, of 100 bytes each, plus a file without the log prefix.
        for (int i = 1; i <= 9; i++) fill(todaysLog(dir, i), 100);
        new File(dir, "other.txt").createNewFile();

        // A small last file is written on; the oldest beyond eight is removed.
        writerFor(dir);
        // Nine files exceed the eight kept, so 01, the oldest, is removed.
        assertFalse(todaysLog(dir, 1).exists());
        assertTrue(todaysLog(dir, 2).exists() && todaysLog(dir, 9).exists() && !todaysLog(dir, 10).exists());
        // Files without the log prefix are left alone.
        assertTrue(new File(dir, "other.txt").exists());

        // Past 4 MB but under 5 MB it is still written on; from 5 MB the next file of the day is opened.
        fill(todaysLog(dir, 9), 4_800_000);
        writerFor(dir);
        // 4,800,000 bytes is under 5 × 1024 × 1024 = 5,242,880, so 09 is still written on.
        assertFalse(todaysLog(dir, 10).exists());
        fill(todaysLog(dir, 9), 5 * 1024 * 1024);
        writerFor(dir);
        // At exactly 5,242,880 bytes, 09 counts as full and 10 is opened.
        assertTrue(todaysLog(dir, 10).exists());
        assertFalse(todaysLog(dir, 2).exists());
        // With 10 added, 02 is removed so that 03 to 10, eight files, remain.
        assertEquals(8, dir.list((d, n) -> n.startsWith("pellemex_log-")).length);

        // A full file from an earlier day: today's numbering starts at 01.
        File other = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rolling2");
        assertTrue(other.mkdirs());
        fill(new File(other, "pellemex_log-2020-0101-03.txt"), 5 * 1024 * 1024);
        writerFor(other);
        // A full file from another day does not carry its numbering into today: today starts at
        // 01.
        assertTrue(todaysLog(other, 1).exists());
        // The older file stays, since two files are within the eight kept.
        assertTrue(new File(other, "pellemex_log-2020-0101-03.txt").exists());
    }

    private static View view(SmsLoginActivity login, int id) {
        View v;
        for (androidx.fragment.app.Fragment f : login.getSupportFragmentManager().getFragments()) {
            // Visible fragments are searched first, so a view with the same id in a hidden
            // fragment is not returned; the activity's own views come last.
            if (f.getView() != null && f.isVisible() && (v = f.getView().findViewById(id)) != null) return v;
        }
        return login.findViewById(id);
    }

    private static void type(SmsLoginActivity login, int id, String text) {
        View v = view(login, id);
        (v instanceof android.widget.EditText ? (android.widget.EditText) v
                : ((com.velnovio.login.view.ClearAndHideEditText) v).getEditText()).setText(text);
        // Running the main looper lets anything waiting on the text change run before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void crashReportingStartsOnceTheUserHasAgreedAndLoggedIn() throws Exception {
        Field started = YKApplication.class.getDeclaredField("crashInitialized");
        started.setAccessible(true);
        // The flag is static and set once per process; clearing it lets this test see crash
        // reporting start again.
        started.set(null, false);
        Robolectric.buildActivity(StartupActivity.class).setup();
        Intent next = AppRun.nextStarted();
        assertEquals(SmsLoginActivity.class.getName(), next.getComponent().getClassName());
        SmsLoginActivity login = AppRun.open(next);
        // No account stored yet (the user hasn't agreed): the start's call starts nothing.
        YKApplication.getInstance().putString("user_account", "");
        YKApplication.initCrashReport();
        // With an empty stored account the call starts nothing, and the flag stays false.
        assertFalse((Boolean) started.get(null));

        type(login, com.velnovio.login.R.id.phone_input, "13800000001");
        type(login, com.velnovio.login.R.id.password_input, "abc123");
        ((android.widget.CheckBox) view(login, com.velnovio.login.R.id.checkBox)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        view(login, com.velnovio.login.R.id.submit).performClick();
        assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // The login stores the account it used.
        assertEquals("13800000001", YKApplication.getInstance().getString("user_account"));
        // The login, ending with the account stored, starts crash reporting (once per process).
        assertTrue((Boolean) started.get(null));
        assertEquals(ServiceLocator.getBuglyConfig().getAppId(), CrashReport.getAppID());
        assertEquals("1.1.0.0", CrashReport.getAppVer());
    }
}
