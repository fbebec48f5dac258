package com.jalnelia.aclass.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.base.common.ViewIds;
import com.base.utils.SpStore;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalnelia.aclass.activity.EditNameActivity;
import com.luck.picture.lib.R;
import com.velnovio.data_module.global.UserLiveData;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppRun;
import standin.server.StandInServer;

/** Edit name, unregister, logout, switch institution: from the mine page. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Static so that setUp's classServer call can keep one server for the class.
     */
    private static StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.classServer(server);
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
        server = null;
    }

    /** The server's record of a user, through the server's own answer to a token login. */
    private static JsonObject serverUser(String phone) throws Exception {
        // Reads the server's private state field by reflection and searches its users array by
        // phone. Null means no such user, which is how the removal check works.
        java.lang.reflect.Field state = StandInServer.class.getDeclaredField("state");
        state.setAccessible(true);
        for (JsonElement e : ((JsonObject) state.get(server)).getAsJsonArray("users")) {
            if (phone.equals(e.getAsJsonObject().get("phone").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** Taps a Mine row and opens the page it starts. */
    private static <T extends Activity> T openRow(MineFragment mine, String title) throws Exception {
        // The row is found by its title text through MineJobsTest.row. The activity it starts is
        // opened and returned as the caller's type.
        MineJobsTest.row(mine.getView(), title).performClick();
        return AppRun.open(AppRun.nextStarted());
    }

    private static void confirmDialog() {
        // The newest dialog must be showing; its confirm button is then clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(ViewIds.dialogConfirm).performClick();
    }

    @Test
    public void editNameFromMineSavesOnTheServerAndLocally() throws Exception {
        MineFragment mine = MineJobsTest.openMine("13800000001");
        FragmentActivity main = mine.requireActivity();
        // The saved login, as the login screen keeps it under the network type's key.
        int key = com.jalnelia.aclass.utils.AppEnvironment.convertNetworkType(
                com.jalnelia.aclass.utils.AppEnvironment.peekInstance().getNetworkType());
        // A converted value of 0 or below falls back to key 2; for example, -1 uses key 2.
        key = key <= 0 ? 2 : key;
        com.velnovio.login.database.KeyValueDao dao = new com.velnovio.login.database.KeyValueDao(main);
        // updateValue returning 0 means no row existed yet, so the value is inserted instead.
        // Either way, the key holds the current user as JSON before the edit.
        if (dao.updateValue(key, com.base.utils.JsonUtils2.toJson(UserLiveData.Companion.getInstance().getValue())) == 0) {
            dao.insertValue(key, com.base.utils.JsonUtils2.toJson(UserLiveData.Companion.getInstance().getValue()));
        }
        mine.getView().findViewById(R.id.modify_name).performClick();
        Intent request = AppRun.nextStarted();
        EditNameActivity edit = AppRun.open(request);
        EditText field = edit.findViewById(R.id.editname_edit);
        // Cleared, then built up as "Ann" plus "y" inserted at the end, giving "Anny".
        field.setText("");
        field.append("Ann");
        field.getText().insert(field.length(), "y");
        edit.findViewById(R.id.common_title_right).performClick();
        // The test waits for the page to finish before checking the server, the in-memory user and
        // the stored login.
        assertTrue(AppRun.waitFor(edit::isFinishing));
        assertEquals("Anny", serverUser("13800000001").get("nick_name").getAsString());
        assertEquals("Anny", UserLiveData.Companion.getInstance().getValue().getNickName());
        String saved = dao.queryValue(key);
        // The stored login JSON was rewritten too, not only the in-memory user.
        assertTrue(saved, saved.contains("\"nick_name\":\"Anny\""));
        // The edit page's result is delivered to Mine's activity by hand, and only then does
        // Mine's name text update.
        shadowOf(main).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Anny", ((TextView) mine.getView().findViewById(R.id.nick_name)).getText().toString());
    }

    @Test
    public void nameFiltersLengthAndSensitiveWords() throws Exception {
        MineFragment mine = MineJobsTest.openMine("13800000001");
        mine.getView().findViewById(R.id.modify_name).performClick();
        EditNameActivity edit = AppRun.open(AppRun.nextStarted());
        EditText field = edit.findViewById(R.id.editname_edit);
        View save = edit.findViewById(R.id.common_title_right);

        field.setText("");
        // An empty name leaves save disabled.
        assertFalse(save.isEnabled());
        field.append("Ab1");
        // "Ab1" is refused whole, so the field stays empty.
        assertEquals("", field.getText().toString());
        field.append("abcdefghijklmn");
        // Fourteen letters are cut to the first twelve.
        assertEquals("abcdefghijkl", field.getText().toString());
        field.setText("");
        field.append("\u738b\u5c0f\u660e\u738b\u5c0f\u660e\u738b");
        // Seven Chinese characters keep only six, half the cap of twelve Latin letters.
        assertEquals("\u738b\u5c0f\u660e\u738b\u5c0f\u660e", field.getText().toString());
        assertTrue(save.isEnabled());

        field.setText("");
        // This text passes the filters but is refused at save. A toast appears, the page stays
        // open and the server's name stays "Teacher".
        field.append("myBadWordx");
        save.performClick();
        assertTrue(AppRun.waitFor(() -> edit.getString(R.string.remind_nickname_invalid).equals(MineJobsTest.toastText())));
        assertFalse(edit.isFinishing());
        assertEquals("Teacher", serverUser("13800000001").get("nick_name").getAsString());
    }

    @Test
    public void logoutFromSettingsGoesBackToLoginAndClearsTheSavedLogin() throws Exception {
        MineFragment mine = MineJobsTest.openMine("13800000001");
        // auto_login is set to true first, so the test can see logout clear it.
        SpStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("auto_login", true);
        FragmentActivity settings = openRow(mine, "Settings");
        AppRun.settle(); // the app takes one tap each half second
        settings.findViewById(R.id.login_out).performClick();
        // Logout asks first, and the dialog's title must be the logout-confirm string.
        TextView title = ShadowDialog.getLatestDialog().findViewById(ViewIds.dialogTitle);
        assertEquals(settings.getString(R.string.str_logout_sure), title.getText().toString());
        confirmDialog();
        Intent next = AppRun.nextStarted();
        assertEquals("com.velnovio.login.activity.SmsLoginActivity", next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // Both the settings page and the activity holding Mine finish, leaving only login.
        assertTrue(mine.requireActivity().isFinishing());
        // Reading with a default of true means only a stored false passes.
        assertFalse(SpStore.getInstance(RuntimeEnvironment.getApplication()).getBoolean("auto_login", true));
        assertEquals("", UserLiveData.Companion.getInstance().getValue().getToken());
    }

    @Test
    public void switchInstitutionUpdatesTheUsersOrg() throws Exception {
        MineFragment mine = MineJobsTest.openMine("13800000001");
        FragmentActivity page = openRow(mine, "Institutions");
        RadioGroup group = page.findViewById(R.id.rg_institutions);
        // Two institutions are listed, and the button with id 1 starts checked.
        assertTrue(AppRun.waitFor(() -> group.getChildCount() == 2));
        assertEquals(1, group.getCheckedRadioButtonId());
        assertEquals("Second School", ((RadioButton) group.getChildAt(1)).getText().toString());
        group.getChildAt(1).performClick();
        page.findViewById(R.id.tv_confirm).performClick();
        assertTrue(AppRun.waitFor(page::isFinishing));
        // Choosing the second row sets org_id to 2 in the server's record.
        assertEquals(2, serverUser("13800000001").get("org_id").getAsInt());
        assertEquals("Second School", UserLiveData.Companion.getInstance().getValue().getOrgName());
        View row = MineJobsTest.row(mine.getView(), "Institutions");
        // The Mine row's right-hand text follows the new organisation name.
        assertTrue(AppRun.waitFor(() -> "Second School".contentEquals(((TextView) row.findViewById(R.id.right_text)).getText())));
    }

    @Test
    public void unregisterNeedsTheTickAndShowsTheServersRefusal() throws Exception {
        MineFragment mine = MineJobsTest.openMine("13800000002");
        FragmentActivity settings = openRow(mine, "Settings");
        // The pause is over a second because the app ignores a tap within a second of the last.
        Thread.sleep(1100);
        settings.findViewById(R.id.btn_unregister).performClick();
        FragmentActivity page = AppRun.open(AppRun.nextStarted());
        Thread.sleep(1100); // taps come a second apart (the app ignores a tap within a second of the last)
        View button = page.findViewById(R.id.v_unregister);
        CheckBox agree = page.findViewById(R.id.cb_agree);
        View failed = page.findViewById(R.id.tv_unregister_failed);

        // Without the tick, only a toast appears and no confirm dialog opens.
        button.performClick();
        assertTrue(AppRun.waitFor(() -> page.getString(R.string.str_unregister_agreement_remind).equals(MineJobsTest.toastText())));
        agree.performClick();
        Thread.sleep(1100);
        page.findViewById(R.id.v_unregister).performClick();
        confirmDialog();
        // The server refuses this account's removal: the failed text shows, the page stays open
        // and the user record remains.
        assertTrue(AppRun.waitFor(() -> failed.getVisibility() == View.VISIBLE));
        assertFalse(page.isFinishing());
        assertNotNull(serverUser("13800000002"));
    }

    @Test
    public void unregisterRemovesTheAccount() throws Exception {
        MineFragment mine = MineJobsTest.openMine("13800000003");
        FragmentActivity settings = openRow(mine, "Settings");
        Thread.sleep(1100);
        settings.findViewById(R.id.btn_unregister).performClick();
        FragmentActivity page = AppRun.open(AppRun.nextStarted());
        ((CheckBox) page.findViewById(R.id.cb_agree)).performClick();
        Thread.sleep(1100);
        page.findViewById(R.id.v_unregister).performClick();
        confirmDialog();
        assertTrue(AppRun.waitFor(page::isFinishing));
        assertEquals(page.getString(R.string.str_unregister_ok), MineJobsTest.toastText());
        // A null result means the account is gone from the server's users.
        assertEquals(null, serverUser("13800000003"));
        // user_account is reset to "0".
        assertEquals("0", SpStore.getInstance(RuntimeEnvironment.getApplication()).getString("user_account", null));
        // The page's "TokenInvalid" broadcast: logged out as on an invalid token, the login screen.
        assertEquals(com.velnovio.login.activity.SmsLoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // After the token-invalid logout, the user is no longer permitted.
        assertFalse(UserLiveData.Companion.getInstance().isPermitted());
    }
}
