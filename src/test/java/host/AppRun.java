/*
 * Sets up each job test's device and app state, drives the app's screens and waits on them.
 * server() or classServer() prepares storage, media, battery, ARouter's context and the app's
 * process-wide singletons, then stores the server's base URL as the app's host setting. Later
 * steps (openMain, tapCourseCard, enterRoom, tapTool) all rest on waitFor, which runs the main
 * looper in 100 ms steps and draws every changed window in the static opened list. open() adds to
 * that list and destroys finished activities; newProcess() clears it along with held, so it must
 * run before a test's first screen.
 */
package host;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;

import com.base.utils.SpStore;
import com.base.whiteboard.WhiteboardApplianceType;
import com.jalnelia.aclass.CourseSession;
import com.jalnelia.aclass.activity.CourseActivity;
import com.jalnelia.aclass.activity.MainActivity;
import com.jalnelia.aclass.http.ServerUrls;
import com.jalnelia.aclasshd.fragment.CourseFragment;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.eduui.whiteboard.WhiteboardToolbarView;
import com.velnovio.eduui.whiteboard.adpater.ApplianceInfo;
import com.velnovio.eduui.whiteboard.adpater.WhiteboardItemInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * What the job tests share: the stand-in server with the app's server setting pointing at it, waiting while the
 * app's background work and main looper run, following the activity the app starts next, and entering a classroom
 * from the main screen.
 */
public final class AppRun {

    private AppRun() {
    }

    /**
     * Starts the stand-in server and writes the app's server setting, as a person would before a run; the device's
     * storage is mounted and has room.
     */
    public static StandInServer server() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        // free storage (4 GB) on the external and data volumes and the app's own folder, as the start command gives
        for (java.io.File volume : new java.io.File[]{Environment.getExternalStorageDirectory(), Environment.getDataDirectory(),
                RuntimeEnvironment.getApplication().getDataDir()}) {
            // Registers 1 << 20 blocks at StatFs's 4096-byte block size, the same unit freeStorage
            // divides by: 1048576 × 4096 = 4294967296 bytes, the 4 GB noted above.
            ShadowStatFs.registerStats(volume, 1 << 20, 1 << 20, 1 << 20);
        }
        // Media, battery, ARouter and process state are reset before the server starts, so the
        // first request of this test meets none of an earlier test's state in the same JVM.
        playableMedia();
        battery();
        routeFromThisApp();
        newProcess();
        // The server is started before pointAt, because pointAt stores the URL that the running
        // server reports.
        return pointAt(new StandInServer(0).start());
    }

    /**
     * As server(), for a test class whose one server keeps its state from test to test: the class's server (started
     * at its first test, when null is passed) is the one the app's setting points at.
     */
    public static StandInServer classServer(StandInServer kept) throws Exception {
        // server() still runs for its device and process resets; the server it starts is stopped
        // at once, and only the kept one, or a new one on the class's first test, is pointed at.
        server().stop();
        return pointAt(kept != null ? kept : new StandInServer(0).start());
    }

    /**
     * Robolectric's media player prepares only a data source it has been told about: every source (the app's raw
     * sounds that MediaPlayer.create opens) is playable media, as on a device.
     */
    public static void playableMedia() {
        // Every source gets a fresh default MediaInfo, so no source is ever left unknown to the
        // player.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
    }

    /** The device's battery, charged to a normal level (BatteryManager's capacity, which Robolectric leaves unset). */
    public static void battery() {
        shadowOf((android.os.BatteryManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.BATTERY_SERVICE))
                .setIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
    }

    /** The device's back camera (its only one), mounted a quarter turn from the screen as phone cameras are. */
    public static void backCamera() {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Earlier camera info is cleared first, so id 0 is the only camera whatever an earlier
        // test added.
        org.robolectric.shadows.ShadowCamera.clearCameraInfo();
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * The web page sends a bridge message as its script would: {data, handlerName if named} in its queue, which the page
     * hands over as jsbridge's yy://return/_fetchQueue/<the queue> to the view's client.
     */
    public static void pageSends(android.webkit.WebView web, String handler, String data) throws Exception {
        // Example: pageSends(web, "save", "x") queues [{"data":"x","handlerName":"save"}],
        // URL-encoded after the fetch-queue prefix; a null handler leaves handlerName out.
        org.json.JSONObject message = new org.json.JSONObject().put("data", data);
        if (handler != null) message.put("handlerName", handler);
        // The message goes straight to the view's client as a URL load it would intercept, so the
        // view must already have its client set.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/"
                + java.net.URLEncoder.encode(new org.json.JSONArray().put(message).toString(), "UTF-8"));
    }

    private static StandInServer pointAt(StandInServer server) {
        // baseUrl's last character is cut before storing: a base URL ending in '/' is stored
        // without it. An empty baseUrl would throw in substring.
        String url = server.baseUrl();
        SpStore.getInstance(RuntimeEnvironment.getApplication())
                .putString(ServerUrls.KEY_SERVER_HOST, url.substring(0, url.length() - 1));
        return server;
    }

    /**
     * Robolectric makes a new Application for each test in the same class loader, while ARouter keeps the context
     * of its first init in static fields (a second init is skipped): point it at this test's application.
     */
    private static void routeFromThisApp() throws Exception {
        for (String name : new String[]{"com.alibaba.android.arouter.launcher._ARouter",
                "com.alibaba.android.arouter.core.LogisticsCenter"}) {
            // Both classes hold the context in a static field named mContext, which is why set()
            // takes null as its target.
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("mContext");
            field.setAccessible(true);
            field.set(null, RuntimeEnvironment.getApplication());
        }
    }

    /**
     * The app's process-wide user store, FileProvider's paths (this test's files folders) and the selected server start
     * afresh, as in a new process (the user store's repository keeps the server).
     */
    public static void newProcess() throws Exception {
        java.lang.reflect.Field users = com.velnovio.data_module.global.UserLiveData.class.getDeclaredField("instance1");
        users.setAccessible(true);
        // Clears the static instance1 field, so this test sees no user object an earlier test
        // stored there.
        users.set(null, null);
        java.lang.reflect.Field providers = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        providers.setAccessible(true);
        ((java.util.Map<?, ?>) providers.get(null)).clear();
        // no tap yet in the app's shared click windows (the last test's last tap would swallow this one's first)
        for (Class<?> clicks : new Class<?>[]{com.velnovio.framework.ktx.ClickDebouncer.class,
                com.jalnelia.aclass.utils.DebouncedClickListener.class}) {
            java.lang.reflect.Field last = clicks.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // A last tap at time 0 puts any current time far outside the click window, so this
            // test's first tap passes.
            last.setLong(null, 0L);
        }
        // no server selected yet (an earlier test's daily log task, still timed, waits for one)
        com.jalnelia.aclass.utils.AppEnvironment.peekInstance().setSelectedIndex(-1);
        // held and opened belong to the previous test's screens: left alone, waitFor would draw
        // destroyed windows and turnFor would keep the old orientation as how the device is held.
        held = null;
        opened.clear();
        sdkGone();
    }

    /** Leaves the classroom as its screen does; the person comes back, if at all, once the SDK is gone. */
    public static void leaveRoom() {
        // The session is destroyed before the room's screens are finished; sdkGone then waits for
        // the SDK's instance to be gone.
        com.jalnelia.aclass.CourseSession.destroyActiveSession();
        for (ActivityController<?> screen : opened) {
            // Only CourseActivity screens are finished; they stay in opened until the next open()
            // destroys them.
            if (screen.get() instanceof CourseActivity) screen.get().finish();
        }
        sdkGone();
    }

    /**
     * The classroom SDK's destroy, queued on its work thread, has run: it must not run into the next test's application
     * (it fails there and leaves the old SDK to the next room).
     */
    private static void sdkGone() {
        // waitFor's result is ignored: if the SDK's instance is still set after 10 s, the test
        // goes on regardless.
        waitFor(() -> com.drariza.rtc.pellemex.WenbaPellemexSdk.getInstance() == null);
    }

    /** A second for the app's late answers (a repeated load, a request the stopped server refused) to land now. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // The condition is false for the first second of wall time, so waitFor idles the looper in
        // 100 ms steps for about that long.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper (and lets background threads answer) until the condition holds, at most 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        // Wall-clock time, not looper time: each pass advances the main looper 100 ms and also
        // sleeps 20 ms so background threads get to run.
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before the first idle, so one that already holds returns true
        // without running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (ActivityController<?> screen : opened) {
                // Finishing screens are skipped; each unfinished one gets a frame only if its
                // decor view is dirty.
                if (!screen.get().isFinishing()) frame(screen.get().getWindow().getDecorView());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and false returned, as for a timeout.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * Draws a window that changed since its last draw, as a device's next frame does (a view may work through a request
     * there: the board's pending scroll and events); true if it was drawn.
     */
    static boolean frame(View window) {
        // A window with zero width or height can't back a bitmap (createBitmap rejects 0), and a
        // window that isn't dirty needs no new frame.
        if (!window.isDirty() || window.getWidth() == 0 || window.getHeight() == 0) return false;
        // Draws into a throwaway ARGB_8888 bitmap of the window's size; the pixels are never read,
        // only the draw pass through the views matters.
        window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** The next activity the app started, once it has; null after 10 s. */
    public static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps it
        // once the lambda has taken it.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** How the device is held when no screen asks for an orientation: as the first screen found it. */
    private static Integer held;

    /**
     * Turns the device's screen as a device does for the activity's requested orientation (set at run time, else its
     * manifest's): landscape or portrait, else back to how the device is held. True when it turned.
     */
    public static boolean turnFor(Activity activity, Intent intent) {
        // -1 (SCREEN_ORIENTATION_UNSPECIFIED) stands for no request made at run time; it is also
        // used when no activity is given, as from open().
        int requested = activity != null ? activity.getRequestedOrientation() : -1;
        if (requested == -1) {
            try {
                // Reads the manifest's screenOrientation; a component the package manager doesn't
                // know gives no turn.
                requested = RuntimeEnvironment.getApplication().getPackageManager()
                        .getActivityInfo(intent.getComponent(), 0).screenOrientation;
            } catch (android.content.pm.PackageManager.NameNotFoundException notOurs) {
                return false;
            }
        }
        // Configuration.orientation is 1 for portrait and 2 for landscape, the values wanted is
        // compared with; the first call records the current one as held until newProcess clears
        // it.
        int now = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation;
        if (held == null) held = now;
        // Example: a requested SCREEN_ORIENTATION_LANDSCAPE gives 2; an unspecified one gives
        // held, so a screen with no request returns the device to how it was first found.
        int wanted = android.content.pm.ActivityInfo.isFixedOrientationLandscape(requested) ? 2
                : android.content.pm.ActivityInfo.isFixedOrientationPortrait(requested) ? 1 : held;
        if (wanted == now) return false;
        // The "+" qualifier changes only the orientation and keeps the other current qualifiers.
        RuntimeEnvironment.setQualifiers(wanted == 2 ? "+land" : "+port");
        return true;
    }

    /** The activities open() showed in this process, until they are finished and destroyed. */
    private static final List<ActivityController<?>> opened = new java.util.ArrayList<>();

    /**
     * Creates and shows the activity an intent names, as the system would: the finished ones are destroyed first, and
     * the screen turned as the new one asks.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // Each finishing activity is paused, stopped and destroyed; destroy() returns its
        // controller, so the condition is true exactly when the activity is finishing.
        opened.removeIf(finished -> finished.get().isFinishing() && finished.pause().stop().destroy() != null);
        // The screen turns before setup, so the activity is created in the orientation it asks for
        // instead of being recreated afterwards.
        turnFor(null, intent);
        // setup() runs the activity through create, start, postCreate, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Waits for the service the app starts next, then creates it and hands it its start command, as the system would
     * (FileDownloader's service, once started in this JVM, stays connected: then nothing is started).
     */
    public static void startNextService() throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        // With no service started within 10 s this returns quietly, which is the FileDownloader
        // case described above.
        if (!waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)) return;
        // The start command has no flags and start id 1.
        Robolectric.buildService(Class.forName(next[0].getComponent().getClassName()).asSubclass(android.app.Service.class),
                next[0]).create().startCommand(0, 1);
    }

    /** The first fragment of the type among these and the fragments inside them. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        // Depth first: a fragment is checked before its children, and an earlier fragment's whole
        // subtree before later fragments.
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return (T) f;
            T inner = find(f.getChildFragmentManager().getFragments(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The view (this one or one inside it) that shows the text. */
    public static View withText(View view, String text) {
        // contentEquals compares the shown text whatever CharSequence the TextView holds; only a
        // match of the whole text counts.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The free space the device's storage reports. */
    public static void freeStorage(long bytes) {
        // bytes / 4096 blocks at 4096 bytes each: 1 GB (1 << 30) gives 262144 blocks. Only the
        // external and data volumes change; the app's own folder keeps server()'s 4 GB. The int
        // cast wraps for about 8 TB and more.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (bytes / 4096), (int) (bytes / 4096), (int) (bytes / 4096));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (bytes / 4096), (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /** The user with this phone (password abc123) is logged in and on the main screen. */
    public static MainActivity openMain(String phone) throws Exception {
        // At most two logins: the second runs only if the first was undone within 300 ms of being
        // permitted.
        for (int attempt = 0; attempt < 2; attempt++) {
            UserLiveData.Companion.getInstance().setValue(new UserInfo());
            UserLiveData.Companion.getInstance().updateLoginUserPwd(phone, "e99a18c428cb38d5f260853678922e03", null);
            // isPermitted turning true is taken as a finished login; a login not permitted within
            // 10 s fails the test at once.
            if (!waitFor(() -> UserLiveData.Companion.getInstance().isPermitted())) throw new AssertionError("login");
            // a logout for the last test's stale keep-alive can still come: then the login is done again
            long settled = System.currentTimeMillis() + 300;
            waitFor(() -> System.currentTimeMillis() > settled);
            // If the user is still permitted after the pause the loop ends; after two undone
            // logins the method goes on with whatever state remains.
            if (UserLiveData.Companion.getInstance().isPermitted()) break;
        }
        // Empties every started-activity intent already recorded, so nextStarted below returns the
        // main screen and not a leftover.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the logout opened are not this test's
        }
        // ARouter only records the start from the application context; open() then creates and
        // shows the screen from that recorded intent.
        ARouter.getInstance().build("/pxx/activity/mainActivity").navigation(RuntimeEnvironment.getApplication());
        return open(nextStarted());
    }

    /** Taps the course card showing the name, as a person taps it in the waiting list. */
    public static void tapCourseCard(FragmentActivity main, String name) {
        View[] card = new View[1];
        // Retried because the course list fills in after the fragment loads its data; the card is
        // found by the first view whose whole text is the name.
        if (!waitFor(() -> {
            CourseFragment courses = find(main.getSupportFragmentManager().getFragments(), CourseFragment.class);
            return courses != null && courses.getView() != null && (card[0] = withText(courses.getView(), name)) != null;
        })) throw new AssertionError("no card " + name);
        View v = card[0];
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The user with this phone taps the course's card (1 GB free) and is in the classroom once its data has synced. */
    public static CourseActivity enterRoom(String phone, String course) throws Exception {
        // Set before the tap, so the 1 GB figure holds when the room opens.
        freeStorage(1L << 30);
        tapCourseCard(openMain(phone), course);
        CourseActivity room = open(nextStarted());
        // The session must exist, be ready and run its courseware; while getInstance() is still
        // null the wait keeps going.
        if (!waitFor(() -> CourseSession.getInstance() != null && CourseSession.getInstance().isReady()
                && CourseSession.getInstance().isCourseWareRunning())) throw new AssertionError("room not synced");
        return room;
    }

    /** The view of the type in the window, depth first. */
    public static <T> T findView(View v, Class<T> type) {
        // Depth first, the view itself before its children, so the outermost match in the first
        // branch holding one is returned.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = findView(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The toolbar's own list of tools (its colour/shape panel has one too). */
    private static RecyclerView toolList(View v, RecyclerView.Adapter<?> adapter) {
        // Matched by adapter identity rather than by type, because the toolbar's colour/shape
        // panel holds another RecyclerView.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() == adapter) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView f = toolList(((ViewGroup) v).getChildAt(i), adapter);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the classroom toolbar's item for the tool, as a person picks it. */
    public static void tapTool(Activity room, WhiteboardApplianceType type) {
        WhiteboardToolbarView bar = findView(room.getWindow().getDecorView(), WhiteboardToolbarView.class);
        assertNotNull("the classroom shows the whiteboard toolbar", bar);
        List<WhiteboardItemInfo> items = bar.getAdapter().getData();
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            // Every ApplianceInfo item is checked with no break, so the last item for the tool
            // wins; if none matches, position stays -1, no holder is ever found and the assertion
            // below fails after 10 s.
            if (((ApplianceInfo) items.get(i)).getActiveAppliance() == type) position = i;
        }
        RecyclerView list = toolList(bar, bar.getAdapter());
        int at = position;
        // Scrolls the item into the laid-out range; its holder exists only after a later layout,
        // which the frames drawn in waitFor's loop provide.
        list.scrollToPosition(at);
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        // The message records the list's size, visibility and child count, to explain a failure
        // when no holder appears.
        assertTrue(type + " at " + at + " of " + items.size() + " in " + list.getWidth() + "x" + list.getHeight() + " shown " + list.isShown() + " children " + list.getChildCount(), AppRun.waitFor(() -> (holder[0] = list.findViewHolderForAdapterPosition(at)) != null));
        holder[0].itemView.performClick();
        // Idles the main looper so the work the click posted runs before the test checks its
        // result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
