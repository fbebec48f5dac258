/*
 * Drives the forced edit-name screen after a password login, against a StandInServer obtained from
 * AppRun. setUp first makes sure the sensitive-word filter's fixed address reaches the running
 * server, then starts the app, logs in and opens ForceEditNameActivity, so every test begins on
 * that screen. Helpers read the server's private "state" JSON by reflection to check what it
 * stored. The main looper is idled after each input so that posted UI work has run before the
 * asserts. tearDown stops whichever server setUp ended with, including one that serveTheWordList
 * started in place of the first.
 */
package com.velnovio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.base.utils.SpStore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.activity.ForceEditNameActivity;
import com.jalnelia.aclass.activity.MainActivity;
import com.jalnelia.aclass.activity.StartupActivity;
import com.jalnelia.aclass.http.ServerUrls;
import com.jalnelia.aclass.utils.AppEnvironment;
import com.jalnelia.aclass.utils.inputfilter.SensitiveWordFilter;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.login.activity.SmsLoginActivity;
import com.velnovio.login.database.KeyValueDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;

import host.AppRun;
import standin.server.StandInServer;

/** A login whose name is not letters/CJK goes through the forced edit-name screen to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ForcedEditNameTest {

    private StandInServer server;
    private ForceEditNameActivity editName;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // Must run before StartupActivity is built, because it may replace the server and store a
        // new host that has to be in place when the app starts.
        serveTheWordList();
        Robolectric.buildActivity(StartupActivity.class).setup();
        // The first activity started after startup is opened as the login screen; LoginJobsTest
        // asserts that it is this screen.
        SmsLoginActivity login = AppRun.open(AppRun.nextStarted());
        View submit = null;
        // Only visible fragments that have a view are filled in, and submit comes from the last of
        // them; if none is visible, submit stays null and the click below throws.
        for (androidx.fragment.app.Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f.getView() == null || !f.isVisible()) continue;
            type(f.getView().findViewById(R.id.phone_input), "13800000003");
            type(f.getView().findViewById(R.id.password_input), "abc123");
            CheckBox box = f.getView().findViewById(R.id.checkBox);
            // A click toggles the box, so it is clicked only when it is unticked.
            if (!box.isChecked()) box.performClick();
            submit = f.getView().findViewById(R.id.submit);
        }
        submit.performClick();
        // Runs the work queued on the main thread by the login, so the next started activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = AppRun.nextStarted();
        assertEquals(ForceEditNameActivity.class.getName(), next.getComponent().getClassName());
        editName = AppRun.open(next);
    }

    private static void type(View v, String text) {
        // Inputs are either a plain EditText or a ClearAndHideEditText wrapper that holds one; any
        // other view type throws ClassCastException.
        EditText edit = v instanceof EditText ? (EditText) v : ((com.velnovio.login.view.ClearAndHideEditText) v).getEditText();
        edit.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The app's sensitive-word filter takes the server address once per process, when its class loads; when an
     * earlier test in this process loaded it, the stand-in server listens where that address points.
     */
    private void serveTheWordList() throws Exception {
        // The static field is named cacheDir but holds the server URL as a string; get(null) reads
        // it without an instance.
        Field field = SensitiveWordFilter.class.getDeclaredField("cacheDir");
        field.setAccessible(true);
        String url = (String) field.get(null);
        // If the address already points at the current server, nothing changes.
        if (url.startsWith(server.baseUrl())) return;
        server.stop();
        // A new server is started on the port taken from the filter's URL, so the filter's
        // requests reach it.
        server = new StandInServer(URI.create(url).getPort()).start();
        String base = server.baseUrl();
        SpStore.getInstance(RuntimeEnvironment.getApplication())
                .putString(ServerUrls.KEY_SERVER_HOST, base.substring(0, base.length() - 1));
    }

    private JsonObject user(String phone) throws ReflectiveOperationException {
        // Returns the first server user whose phone matches, or null; callers dereference the
        // result directly.
        Field f = StandInServer.class.getDeclaredField("state");
        f.setAccessible(true);
        for (JsonElement e : ((JsonObject) f.get(server)).getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // A custom toast view whose first child is a TextView gives that text; any other toast
        // falls back to Robolectric's recorded text.
        if (toast.getView() instanceof ViewGroup && ((ViewGroup) toast.getView()).getChildAt(0) instanceof TextView) {
            return ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void tap(View view) throws InterruptedException {
        // The pause is real wall-clock time; idling after the click runs the work the click
        // posted.
        Thread.sleep(550);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aValidNameIsSavedOnTheServerAndLocallyAndTheMainScreenOpens() throws Exception {
        EditText name = editName.findViewById(R.id.editname_edit);
        View save = editName.findViewById(R.id.common_title_right);
        // The name field starts filled with the account's phone number, and the back button is
        // hidden, so the screen cannot be left without saving.
        assertEquals("13800000003", name.getText().toString());
        assertEquals(View.GONE, editName.findViewById(R.id.common_back).getVisibility());

        name.setText("Anna");
        // Save is enabled as soon as the text is set.
        assertTrue(save.isEnabled());
        tap(save);
        Intent next = AppRun.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(editName.isFinishing());
        // The new name must reach both the server's user record and the in-memory user.
        assertEquals("Anna", user("13800000003").get("nick_name").getAsString());
        assertEquals("Anna", UserLiveData.Companion.getInstance().getValue().getNickName());
        // The row the next start reads the saved user from.
        int key = AppEnvironment.convertNetworkType(YKApplication.getInstance().getInt("server_id", 1));
        String saved = new KeyValueDao(editName).queryValue(key);
        assertTrue(saved, saved.contains("\"Anna\""));
    }

    @Test
    public void digitsCannotBeTypedAndASensitiveNameIsRefused() throws Exception {
        EditText name = editName.findViewById(R.id.editname_edit);
        View save = editName.findViewById(R.id.common_title_right);
        name.setText("");
        // An empty name keeps save disabled.
        assertFalse(save.isEnabled());
        name.append("Tom7");
        // Appending "Tom7" leaves the field empty, so the filter rejects the whole inserted text
        // that holds a digit, not only the digit.
        assertEquals("", name.getText().toString());

        name.setText("foolname");
        tap(save);
        // The refusal arrives asynchronously, so waitFor polls until the latest toast carries the
        // invalid-nickname text.
        assertTrue(AppRun.waitFor(() -> editName.getString(R.string.remind_nickname_invalid).equals(toastText())));
        // A further second of looper time lets any late request finish before the server's empty
        // nick_name and the still-open screen are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", user("13800000003").get("nick_name").getAsString());
        assertFalse(editName.isFinishing());
    }
}
