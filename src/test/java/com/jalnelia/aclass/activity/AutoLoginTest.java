/*
 * setUp logs a user in once through the login screen with a phone number and password, then starts
 * a new process. Each test then launches StartupActivity again and compares the token the app now
 * holds with the token the StandInServer keeps for that user. The server's state is read through
 * reflection as a live JsonObject, so a test can also change it before the app starts.
 */
package com.jalnelia.aclass.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.login.R;
import com.velnovio.login.activity.SmsLoginActivity;
import com.velnovio.login.view.ClearAndHideEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import host.AppRun;
import standin.server.StandInServer;

/** At start a saved user logs in by token; a refused token (code 7) falls back to the saved password. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for every test, stopped in tearDown.
        server = AppRun.server();
        // A person logs in once with the password, which saves the user; then the app process ends.
        Robolectric.buildActivity(StartupActivity.class).setup();
        // StartupActivity has to lead to the login screen, because no user is saved yet.
        SmsLoginActivity login = AppRun.open(AppRun.nextStarted());
        ((EditText) login.findViewById(R.id.phone_input)).setText("13800000001");
        ((ClearAndHideEditText) login.findViewById(R.id.password_input)).getEditText().setText("abc123");
        CheckBox box = login.findViewById(R.id.checkBox);
        // performClick toggles the box, so clicking only when it is unchecked leaves it checked
        // either way.
        if (!box.isChecked()) box.performClick();
        login.findViewById(R.id.submit).performClick();
        // The password login has to reach MainActivity, or there is no saved user for the tests to
        // start from.
        assertEquals(MainActivity.class.getName(), started());
        AppRun.newProcess();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the next started intent from the queue, so each call uses up one launch.
     */
    private String started() {
        Intent next = AppRun.nextStarted();
        // Null when nothing was started, so the assertion fails with null rather than a
        // NullPointerException.
        return next == null ? null : next.getComponent().getClassName();
    }

    private JsonObject serverUser() throws Exception {
        // state is private, so it is opened by reflection; the object it returns is the server's
        // own, not a copy.
        Field f = StandInServer.class.getDeclaredField("state");
        f.setAccessible(true);
        // Finds the user by phone number; it returns null if no user matches, and the callers
        // would then throw.
        for (JsonElement e : ((JsonObject) f.get(server)).getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals("13800000001")) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void savedUserLogsInByTokenAtStart() throws Exception {
        // Read before the app starts, so the comparisons below show whether the start changed it.
        String token = serverUser().get("token").getAsString();
        Robolectric.buildActivity(StartupActivity.class).setup();
        assertEquals(MainActivity.class.getName(), started());
        assertEquals(token, UserLiveData.Companion.getInstance().getValue().getToken());
        // The server still holds the same token, so the start reused it and no new login replaced
        // it.
        assertEquals(token, serverUser().get("token").getAsString());
    }

    @Test
    public void refusedTokenFallsBackToTheSavedPassword() throws Exception {
        // Changes the token in the server's own state, so the token the app saved no longer
        // matches and is refused.
        serverUser().addProperty("token", "elsewhere");
        Robolectric.buildActivity(StartupActivity.class).setup();
        assertEquals(MainActivity.class.getName(), started());
        String token = serverUser().get("token").getAsString();
        // A token other than the one set here shows the server issued a new one, which only a
        // password login would bring.
        assertNotEquals("elsewhere", token);
        assertEquals(token, UserLiveData.Companion.getInstance().getValue().getToken());
    }
}
