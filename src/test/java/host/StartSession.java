package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.base.utils.SpStore;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.jalnelia.aclass.http.ServerUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The host's part of the start command, run by Start through JUnit: the app runs from its Application and the
 * launcher activity its merged manifest names (asked of the PackageManager), its server setting pointing at the
 * stand-in server (standin.url). A person's actions come one a line from standard input; the screen is printed after
 * each. Started activities are followed as the system would (the one started is created and resumed over the one
 * below, a finished one is destroyed and the one below resumed with its result); dialogs, popups and toasts are shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartSession {

    private static final String HELP = "actions: tap <id name|text> | type <id name> <text> | back | wait <ms> | screen"
            + " | shot <file.png> | server <command> (as the server side) | drag <x,y> <x,y>... (a finger through window"
            + " points; one point taps there) | answer <file> (the other app's answer) | allow (a permission request)"
            + " | photo <file> (into the device's Pictures) | share <file> (from another app)"
            + " | open <file> (opened with the app) | network off|on"
            + " | page [handler] <message> (the web page on screen sends it through its bridge) | quit";

    /** The device's storage (the app's data folder, the external storage) kept between runs. */
    private static final Path DEVICE = Paths.get("target/device");

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Where each activity in the stack is in its life: created, resumed, paused or stopped. */
    private final Map<ActivityController<? extends Activity>, String> state = new HashMap<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startIds;
    private Application app;
    private int toasts;
    /** The intent handed to another app that waits for its answer, and the activity that waits. */
    private Intent waiting;
    private Activity waiter;

    /** The run on a tablet's screen (smallest width 600 dp and more), as Start chooses with start.tablet. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tablet() throws Exception {
        run();
    }

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        // the storage (mounted) is restored before the app starts (its folders all lie in Robolectric's temp folder)
        Path storage = RuntimeEnvironment.getTempDirectory().createIfNotExists("data").getParent();
        if (Boolean.getBoolean("start.clean")) delete(DEVICE);
        copy(DEVICE, storage);
        app = RuntimeEnvironment.getApplication();
        SpStore.getInstance(app).putString(ServerUrls.KEY_SERVER_HOST, System.getProperty("standin.url"));
        // the upload service's addresses are settings of their own (ServerUrls.getUploadConfig): the stand-in's /upload/
        for (String[] upload : new String[][]{{"caproxy", "credit"}, {"try", "try"}, {"uploader", "chunk"}, {"fetch", "fetch"}, {"fileservice", "file"}}) {
            SpStore.getInstance(app).putString("upload_" + upload[0] + "_url", System.getProperty("standin.url") + "/upload/" + upload[1]);
        }
        // the device has free storage (4 GB) on its data and external volumes and in the app's own folder, as a phone has
        for (File volume : new File[]{Environment.getExternalStorageDirectory(), Environment.getDataDirectory(),
                app.getDataDir(), app.getExternalFilesDir(null)}) {
            ShadowStatFs.registerStats(volume, 1 << 20, 1 << 20, 1 << 20);
        }
        AppRun.playableMedia();
        AppRun.battery();
        MediaStoreProvider.register();
        AppRun.backCamera();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        System.out.println(HELP);
        app.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        step(this::settle);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            System.out.println("> " + line);
            String action = line;
            step(() -> act(action));
            step(this::settle);
            print();
        }
        step(() -> {
            while (!stack.isEmpty()) close(stack.pop());
        });
        delete(DEVICE);
        copy(storage, DEVICE);
    }

    /** Copies a folder's files into another; a missing folder copies nothing. */
    private static void copy(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void delete(Path folder) throws IOException {
        if (!Files.exists(folder)) return;
        try (Stream<Path> paths = Files.walk(folder)) {
            for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) Files.delete(path);
        }
    }

    private interface Step {
        void run() throws Exception;
    }

    /** Runs one step; what the app throws is shown and the session goes on. */
    private void step(Step step) {
        try {
            step.run();
        } catch (Throwable t) {
            for (Throwable cause = t; cause != null; cause = cause.getCause() == cause ? null : cause.getCause()) {
                System.out.println(cause == t ? "! " + t : "! caused by " + cause);
                StackTraceElement[] trace = cause.getStackTrace();
                for (int i = 0; i < Math.min(trace.length, 15) && !trace[i].getClassName().startsWith("host."); i++) {
                    System.out.println("!     at " + trace[i]);
                }
            }
        }
    }

    private void act(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "tap": tap(arg); break;
            case "type": {
                String[] parts = arg.split("\\s+", 2);
                View view = find(parts[0], true);
                // a view holding one field (a field with its buttons) types into that field
                List<View> fields = new ArrayList<>();
                if (view != null) fields(view, fields);
                if (!(view instanceof TextView) && fields.size() == 1) view = fields.get(0);
                if (!(view instanceof TextView)) throw new IllegalArgumentException("no text field " + parts[0]);
                view.requestFocus();
                ((TextView) view).setText(parts.length > 1 ? parts[1] : "");
                break;
            }
            case "back": back(); break;
            case "wait": waitFor(Long.parseLong(arg)); break;
            case "screen": break;
            case "shot": shot(arg); break;
            case "server": System.out.println(serverCommand(arg)); break;
            case "drag": drag(arg); break;
            case "answer": answer(new File(arg)); break;
            case "allow": allow(); break;
            case "photo": picture(new File(arg)); break;
            case "share": {
                // another app's share sheet: its file as the stream, to the app's activity that takes the file's type
                String type = URLConnection.guessContentTypeFromName(arg);
                app.startActivity(new Intent(Intent.ACTION_SEND).setType(type == null ? "application/octet-stream" : type)
                        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg).getAbsoluteFile())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            }
            case "open": {
                // another app's "open with": its file as the intent's data
                String type = URLConnection.guessContentTypeFromName(arg);
                app.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(arg).getAbsoluteFile()),
                        type == null ? "application/octet-stream" : type).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            }
            case "network": network(arg.equals("on")); break;
            case "page": page(arg); break;
            default: System.out.println(HELP);
        }
    }

    /** Hands a command to the stand-in server, which acts as the server side (pushes, room messages). */
    private static String serverCommand(String line) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL(System.getProperty("standin.url") + "/standin/command").openConnection();
        c.setDoOutput(true);
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("line", line);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return "[server] " + new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The editable fields in the view: itself, or those inside it. */
    private static void fields(View view, List<View> into) {
        if (view instanceof EditText) into.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            fields(((ViewGroup) view).getChildAt(i), into);
        }
    }

    // ---- the system's part: run the main looper, start and finish activities and services ----

    /**
     * The other app answers with the file: a camera writes it to the intent's output address, a gallery gives the
     * address of the picture it holds (on the device's storage).
     */
    private void answer(File file) throws Exception {
        if (waiting == null) throw new IllegalStateException("no other app waits for an answer");
        Intent data = null;
        Uri output = waiting.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                out.write(Files.readAllBytes(file.toPath()));
            }
        } else {
            data = new Intent().setData(Uri.fromFile(picture(file)));
        }
        answer(Activity.RESULT_OK, data);
    }

    /** The file is put in the device's Pictures folder (where the media store finds it). */
    private static File picture(File file) throws IOException {
        File picture = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + file.getName());
        picture.getParentFile().mkdirs();
        Files.copy(file.toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return picture;
    }

    /** The person allows the waiting permission request: the permissions are granted and the activity told, as the system does. */
    private void allow() {
        if (waiting == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(waiting.getAction())) {
            throw new IllegalStateException("no permission request waits");
        }
        String[] names = waiting.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(app).grantPermissions(names);
        // the results: PERMISSION_GRANTED (0) for each
        answer(Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
    }

    private void answer(int result, Intent data) {
        Intent intent = waiting;
        waiting = null;
        try {
            shadowOf(waiter).receiveResult(intent, result, data);
        } catch (RuntimeException e) {
            // when it wasn't started for a result there is none to give
            if (!String.valueOf(e.getMessage()).startsWith("No intent matches")) throw e;
        }
    }

    /** The device's network goes off or comes back, as the system reports it (the state and its broadcast). */
    private void network(boolean on) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms pass, in real time for the app's threads and on the main looper's clock. */
    private void waitFor(long ms) throws Exception {
        for (long left = ms; left > 0; left -= 50) {
            Thread.sleep(Math.min(50, left));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
            settle();
        }
    }

    private void settle() throws Exception {
        boolean changed = true, drawn = false;
        while (changed) {
            idle();
            changed = false;
            ShadowApplication shadowApp = shadowOf(app);
            for (Intent intent; (intent = shadowApp.getNextStartedActivity()) != null; changed = true) {
                launch(intent);
            }
            for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; changed = true) {
                startService(intent);
            }
            changed |= closeFinished();
            if (!changed && !drawn) drawn = changed = frame();
        }
    }

    /** Draws the windows that changed, as a device's next frame does; true if any was drawn. */
    private boolean frame() {
        boolean drawn = false;
        for (View window : windows()) drawn |= AppRun.frame(window);
        return drawn;
    }

    private ComponentName ownComponent(Intent intent, boolean activity) {
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo info = activity ? app.getPackageManager().resolveActivity(intent, 0)
                    : app.getPackageManager().resolveService(intent, 0);
            if (info != null && (activity ? info.activityInfo : info.serviceInfo).packageName.equals(app.getPackageName())) {
                name = new ComponentName(app.getPackageName(), (activity ? info.activityInfo : info.serviceInfo).name);
            }
        }
        if (name == null || !name.getPackageName().equals(app.getPackageName())) {
            System.out.println("(handed to another app: " + intent + ")");
            return null;
        }
        return name;
    }

    private void launch(Intent intent) throws Exception {
        ComponentName name = ownComponent(intent, true);
        if (name == null) {
            // the other app is open until it answers (answer) or its user presses back
            if (!stack.isEmpty()) {
                waiting = intent;
                waiter = stack.peek().get();
                System.out.println(PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())
                        ? "(the permission request is open: `allow` allows, `back` denies)"
                        : "(it is open: `answer <file>` answers for it, `back` closes it)");
            }
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.pop());
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && stack.stream().anyMatch(c -> c.get().getClass().getName().equals(name.getClassName()))) {
            while (!stack.peek().get().getClass().getName().equals(name.getClassName())) close(stack.pop());
            close(stack.pop());
        }
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null && state.get(below).equals("resumed")) {
            below.pause();
            state.put(below, "paused");
        }
        AppRun.turnFor(null, intent.setComponent(name));
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(name.getClassName()).asSubclass(Activity.class), intent);
        stack.push(controller);
        controller.create();
        state.put(controller, "created");
        if (controller.get().isFinishing()) return;
        controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        state.put(controller, "resumed");
        if (below != null) {
            below.stop();
            state.put(below, "stopped");
        }
    }

    private void startService(Intent intent) throws Exception {
        ComponentName name = ownComponent(intent, false);
        if (name == null) return;
        ServiceController<? extends Service> service = services.get(name.getClassName());
        if (service == null) {
            service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create();
            services.put(name.getClassName(), service);
        }
        service.withIntent(intent).startCommand(0, ++startIds);
    }

    /** Destroys finished activities; the one that comes to the top is resumed and gets the result it asked for. */
    private boolean closeFinished() {
        boolean changed = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            Activity activity = controller.get();
            if (!activity.isFinishing()) continue;
            boolean wasTop = controller == stack.peek();
            stack.remove(controller);
            close(controller);
            changed = true;
            ActivityController<? extends Activity> top = stack.peek();
            if (wasTop && top != null) {
                try {
                    shadowOf(top.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                } catch (RuntimeException notAskedFor) {
                    // it wasn't started for a result
                }
                // the device turns the display before the screen below starts again
                boolean turned = AppRun.turnFor(top.get(), top.get().getIntent());
                if (state.get(top).equals("stopped")) top.restart();
                if (turned) top.configurationChange(app.getResources().getConfiguration());
                top.resume().windowFocusChanged(true);
                state.put(top, "resumed");
            }
        }
        return changed;
    }

    private void close(ActivityController<? extends Activity> controller) {
        String was = state.remove(controller);
        if (was.equals("resumed")) controller.pause();
        if (was.equals("resumed") || was.equals("paused")) controller.stop();
        controller.destroy();
    }

    // ---- the person's part: what is on the screen, and acting on it ----

    /** The windows on the screen, lowest first: the top activity's, then showing dialogs and popups. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        if (stack.isEmpty()) return roots;
        roots.add(stack.peek().get().getWindow().getDecorView());
        for (Dialog dialog : dialogs()) roots.add(dialog.getWindow().getDecorView());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() != null) roots.add(popup.getContentView());
        return roots;
    }

    /** The dialogs showing over the top activity, lowest first. */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) owner = ((ContextWrapper) owner).getBaseContext();
            if (dialog.isShowing() && dialog.getWindow() != null && (!(owner instanceof Activity) || owner == stack.peek().get())) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    private String idName(View view) {
        // An id without a package byte was set by the code (the institution list's org ids), not a resource.
        if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) return null;
        try {
            Resources res = view.getResources();
            String pkg = res.getResourcePackageName(view.getId());
            return ("android".equals(pkg) ? "android:" : "") + res.getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("== no activity left: the app has closed");
            return;
        }
        System.out.println("== " + stack.peek().get().getClass().getName());
        List<View> roots = windows();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) System.out.println("-- " + (roots.get(i).getParent() == null ? "popup" : "dialog"));
            print(roots.get(i), 1);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            System.out.println("-- toast: " + (toast.getView() == null ? ShadowToast.getTextOfLatestToast() : ""));
            if (toast.getView() != null) print(toast.getView(), 1);
        }
    }

    private void print(View view, int depth) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = idName(view);
        StringBuilder line = new StringBuilder();
        if (id != null && !(id.startsWith("android:") && view instanceof ViewGroup)) line.append(" #").append(id);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) line.append(" \"").append(text.getText()).append('"');
            else if (text.getHint() != null) line.append(" hint=\"").append(text.getHint()).append('"');
        }
        if (view.getContentDescription() != null) line.append(" desc=\"").append(view.getContentDescription()).append('"');
        if (view instanceof CompoundButton) line.append(((CompoundButton) view).isChecked() ? " [checked]" : " [unchecked]");
        if (line.length() > 0) {
            if (!view.isEnabled()) line.append(" [disabled]");
            System.out.println("  ".repeat(depth) + view.getClass().getSimpleName() + line);
            depth++;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth);
        }
    }

    /** The visible view named by id name (or by its text when byIdOnly is false), topmost window first. */
    private View find(String target, boolean byIdOnly) {
        List<View> roots = windows();
        for (int pass = 0; pass < (byIdOnly ? 1 : 3); pass++) {
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = find(roots.get(i), target, pass);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View find(View view, String target, int pass) {
        if (view.getVisibility() != View.VISIBLE) return null;
        String id = idName(view);
        boolean match = pass == 0 ? id != null && (target.equals(id) || ("android:" + target).equals(id))
                : pass == 1 ? view instanceof TextView && target.equals(((TextView) view).getText().toString().trim())
                : target.equals(String.valueOf(view.getContentDescription()));
        if (match) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), target, pass);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger put down at the first window point (x,y), moved through the others and lifted at the last. */
    private void drag(String points) throws Exception {
        String[] p = points.split("\\s+");
        View root = stack.peek().get().getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < Math.max(2, p.length); i++) {
            String[] xy = p[Math.min(i, p.length - 1)].split(",");
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == Math.max(2, p.length) - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0);
            root.dispatchTouchEvent(e);
            e.recycle();
            waitFor(60);
        }
    }

    private void tap(String target) {
        View view = find(target, false);
        if (view == null) {
            tapLink(target);
            return;
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                if (v.isEnabled()) v.performClick();
                else System.out.println("(" + target + " is disabled: nothing happens)");
                return;
            }
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A link inside a text (a ClickableSpan over exactly that text). */
    private void tapLink(String target) {
        for (View root : windows()) {
            if (tapLink(root, target)) return;
        }
        throw new IllegalArgumentException("nothing on the screen is named or reads \"" + target + "\"");
    }

    private boolean tapLink(View view, String target) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                String covered = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
                if (covered.replaceAll("^[\\p{P}\\s]+|[\\p{P}\\s]+$", "").equals(target)) {
                    span.onClick(view);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapLink(group.getChildAt(i), target)) return true;
            }
        }
        return false;
    }

    /** The web page on screen sends a bridge message as its script would (AppRun.pageSends), to the named handler. */
    private void page(String message) throws Exception {
        String[] parts = message.startsWith("{") ? new String[] {message} : message.split("\\s+", 2);
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            BridgeWebView page = webPage(roots.get(i));
            if (page != null) {
                AppRun.pageSends(page, parts.length > 1 ? parts[0] : null, parts[parts.length - 1]);
                return;
            }
        }
        throw new IllegalArgumentException("no web page on the screen");
    }

    private static BridgeWebView webPage(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof BridgeWebView) return (BridgeWebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BridgeWebView found = webPage(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The back key, to the topmost dialog or else the top activity. */
    private void back() {
        if (waiting != null) {
            answer(Activity.RESULT_CANCELED, null);
            return;
        }
        List<Dialog> dialogs = dialogs();
        Dialog top = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (top != null) top.dispatchKeyEvent(event);
            else stack.peek().get().dispatchKeyEvent(event);
        }
    }

    /** A PNG of the screen: the top activity's window with dialogs drawn over it, centred. */
    private void shot(String file) throws Exception {
        List<View> roots = windows();
        View screen = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (View window : roots.subList(1, roots.size())) {
            canvas.drawColor(0x80000000);
            canvas.save();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + file + ", " + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
