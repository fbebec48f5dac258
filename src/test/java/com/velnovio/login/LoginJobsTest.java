/*
 * Covers password login, SMS login, password reset, the privacy tick and the jump to forced
 * edit-name, each starting from StartupActivity with a fresh StandInServer. The login screen swaps
 * fragments for password, SMS and reset modes, so views are looked up in the visible fragments
 * before the activity. After every type or tap, the main looper is idled and pending fragment
 * transactions are executed, so that a mode switch has taken effect before the next lookup.
 * Server-side results are read by reflection from the server's private "state" users array and its
 * "smsCodes" map.
 */
package com.velnovio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.base.activity.SingleFragmentActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnelia.aclass.YKApplication;
import com.jalnelia.aclass.activity.ForceEditNameActivity;
import com.jalnelia.aclass.activity.MainActivity;
import com.jalnelia.aclass.activity.StartupActivity;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.login.activity.SmsLoginActivity;
import com.velnovio.login.view.PrivacyCheckView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import host.AppRun;
import standin.server.StandInServer;

/** Password and SMS login, reset password, the privacy tick and forced edit-name, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private StandInServer server;
    private SmsLoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        Robolectric.buildActivity(StartupActivity.class).setup();
        Intent next = AppRun.nextStarted();
        assertEquals(SmsLoginActivity.class.getName(), next.getComponent().getClassName());
        login = AppRun.open(next);
        // Every test starts with the box unticked; the privacy test relies on this, and the others
        // tick it themselves.
        tickPrivacy(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View view(int id) {
        View v = null;
        for (androidx.fragment.app.Fragment f : login.getSupportFragmentManager().getFragments()) {
            // Returns the first match from a visible fragment and otherwise falls back to the
            // activity's own views, which gives null when the id is absent.
            if (f.getView() != null && f.isVisible() && (v = f.getView().findViewById(id)) != null) return v;
        }
        return login.findViewById(id);
    }

    private void type(int id, String text) {
        View v = view(id);
        EditText edit = v instanceof EditText ? (EditText) v : ((com.velnovio.login.view.ClearAndHideEditText) v).getEditText();
        edit.setText(text);
        idle();
    }

    private void tap(int id) {
        view(id).performClick();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Applies fragment commits made by a click straight away, so view() sees the newly shown
        // fragment.
        login.getSupportFragmentManager().executePendingTransactions();
    }

    /** The text of the app's latest toast (its own text view inside the toast). */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Only toasts built with a custom view whose first child is a TextView are handled; any
        // other toast shape throws.
        return toast == null ? null : ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
    }

    private void tickPrivacy(boolean ticked) {
        CheckBox box = (CheckBox) view(R.id.checkBox);
        // A click toggles the box, so it is clicked only when its state differs from the wanted
        // one.
        if (box.isChecked() != ticked) box.performClick();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String startedActivity() {
        Intent next = AppRun.nextStarted();
        // Gives null when no activity was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    private JsonObject user(String phone) {
        for (JsonElement e : serverState().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject serverState() {
        return (JsonObject) field("state");
    }

    /** The code the stand-in SMS sender made for a phone and purpose, from the server's state. */
    @SuppressWarnings("unchecked")
    private String smsCode(String phone, String bizType) {
        String[] code = new String[1];
        // Polls until the map holds a code under phone + "/" + bizType, for example
        // "13800000002/0"; the one-element array carries the value out of the lambda.
        AppRun.waitFor(() -> (code[0] = ((Map<String, String>) field("smsCodes")).get(phone + "/" + bizType)) != null);
        return code[0];
    }

    private Object field(String name) {
        try {
            Field f = StandInServer.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(server);
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError, so callers need no checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static String md5(String s) throws Exception {
        // The digest is read as a positive BigInteger and formatted as lowercase hex, with %032x
        // keeping leading zeros so the result always has 32 digits, in the form the server keeps
        // in "pwd".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    @Test
    public void passwordLoginSavesTheUserAndOpensTheMainScreen() throws Exception {
        type(R.id.phone_input, "13800000001");
        type(R.id.password_input, "abc123");
        tickPrivacy(true);
        tap(R.id.submit);
        assertEquals(MainActivity.class.getName(), startedActivity());
        assertTrue(login.isFinishing());
        // A successful login stores the account and turns auto-login on, and the in-memory token
        // equals the one the server holds for that user.
        assertEquals("13800000001", YKApplication.getInstance().getString("user_account"));
        assertTrue(YKApplication.getInstance().getBoolean("auto_login", false));
        assertEquals(user("13800000001").get("token").getAsString(), UserLiveData.Companion.getInstance().getValue().getToken());
    }

    @Test
    public void passwordLoginNeedsBothFieldsAndShowsTheServersRefusal() {
        type(R.id.phone_input, "13800000001");
        // Submit stays disabled until both the phone and the password are filled in.
        assertFalse(view(R.id.submit).isEnabled());
        type(R.id.password_input, "wrong99");
        assertTrue(view(R.id.submit).isEnabled());
        tickPrivacy(true);
        tap(R.id.submit);
        // The refusal is shown asynchronously, so the test polls for the error layout to appear.
        assertTrue(AppRun.waitFor(() -> view(R.id.error_layout).getVisibility() == View.VISIBLE));
        assertEquals("wrong phone number or password", text(R.id.error_text));
        // The default passed here is true, so a false result proves that false was written rather
        // than the key being absent.
        assertFalse(YKApplication.getInstance().getBoolean("auto_login", true));
        type(R.id.password_input, "wrong98");
        // Editing the password hides the error again.
        assertTrue(view(R.id.error_layout).getVisibility() != View.VISIBLE);
    }

    @Test
    public void loginIsRefusedUntilThePrivacyBoxIsTickedAndItsLinksOpenTheAgreementPages() {
        type(R.id.phone_input, "13800000001");
        type(R.id.password_input, "abc123");
        tap(R.id.submit);
        // Without the tick, submitting only shows a toast, and no activity is started.
        assertEquals(login.getString(R.string.str_please_check_privacy), toastText());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        TextView links = (TextView) view(R.id.detailText);
        // The agreement text must carry exactly two links.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) {
            span.onClick(links);
            Intent next = AppRun.nextStarted();
            assertEquals(SingleFragmentActivity.class.getName(), next.getComponent().getClassName());
            // The intent's URI and its extras are joined so the page path is found in either
            // place.
            String intentText = next.toUri(0) + next.getExtras();
            assertTrue(intentText, intentText.contains("/pxx/h5page"));
        }

        // Tapping the hint text ticks the box, and every box that PrivacyCheckView tracks is
        // ticked together with it.
        view(R.id.hintText).performClick();
        assertTrue(((CheckBox) view(R.id.checkBox)).isChecked());
        assertTrue(PrivacyCheckView.Companion.getCheckBoxes().stream().allMatch(CheckBox::isChecked));
    }

    @Test
    public void smsLoginSendsTheCodeCountsDownAndLogsIn() {
        tickPrivacy(true);
        tap(R.id.switch_login);
        type(R.id.et_phone, "1380000");
        // A seven-digit phone keeps send-code disabled; the full eleven digits enable it.
        assertFalse(view(R.id.tv_send_code).isEnabled());
        type(R.id.et_phone, "13800000002");
        tap(R.id.tv_send_code);
        // bizType "0" is the code made for login.
        String code = smsCode("13800000002", "0");
        // After sending, the button counts down from 59 and stays disabled.
        String countdown = login.getString(R.string.sms_countdown_format, "59");
        assertTrue(AppRun.waitFor(() -> text(R.id.tv_send_code).equals(countdown)));
        assertFalse(view(R.id.tv_send_code).isEnabled());
        type(R.id.et_sms_code, code.substring(0, 3));
        // The first three characters of the code are not enough to enable submit.
        assertFalse(view(R.id.submit).isEnabled());
        type(R.id.et_sms_code, code);
        assertTrue(view(R.id.submit).isEnabled());
        tap(R.id.submit);
        assertEquals(MainActivity.class.getName(), startedActivity());
        assertEquals("13800000002", YKApplication.getInstance().getString("user_account"));
    }

    @Test
    public void resetPasswordChecksMatchAndFormatThenSetsTheNewPassword() throws Exception {
        type(R.id.phone_input, "13800000002");
        tap(R.id.forget_password);
        type(R.id.et_phone, "13800000002");
        tap(R.id.tv_send_code);
        // bizType "1" is the code made for password reset.
        String code = smsCode("13800000002", "1");
        type(R.id.et_sms_code, code);
        type(R.id.new_password_input, "newpass12");
        type(R.id.confirm_password_input, "newpass13");
        tap(R.id.submit);
        // Confirm and new passwords that differ give the mismatch error before any format check.
        assertEquals(login.getString(R.string.password_not_match), text(R.id.error_text));
        // The five-character "short" matches but is refused by the format check.
        type(R.id.new_password_input, "short");
        type(R.id.confirm_password_input, "short");
        tap(R.id.submit);
        assertEquals(login.getString(R.string.password_format_error), text(R.id.error_text));
        type(R.id.new_password_input, "newpass12");
        type(R.id.confirm_password_input, "newpass12");
        tap(R.id.submit);
        assertTrue(AppRun.waitFor(() -> login.getString(R.string.reset_password_success).equals(toastText())));
        // The server keeps the MD5 hex of the new password.
        assertEquals(md5("newpass12"), user("13800000002").get("pwd").getAsString());
    }

    @Test
    public void aNameThatIsNotLettersOpensForcedEditName() {
        type(R.id.phone_input, "13800000003");
        type(R.id.password_input, "abc123");
        tickPrivacy(true);
        tap(R.id.submit);
        Intent next = AppRun.nextStarted();
        assertEquals(ForceEditNameActivity.class.getName(), next.getComponent().getClassName());
    }
}
