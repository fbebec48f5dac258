/*
 * Drives the main screen in Robolectric against one local server shared by the whole class. Each
 * test logs in by phone through UserLiveData, routes to MainActivity, and then checks the course
 * list or opens the class-code or invite-code dialog from the course pager's title icons. The
 * helpers build on each other: openMain returns the started activity, fragment waits for a
 * fragment of a given type that has a view, texts flattens a view tree's text, and openClassCode
 * and openInviteCode chain these. The phone numbers pick server accounts: one with courses, one
 * without, and one used for the invite code.
 */
package com.jalnelia.aclass.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static host.AppRun.find;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.tabs.TabLayout;
import com.base.view.VerificationCodeView;
import com.jalnelia.aclass.activity.MainActivity;
import com.jalnelia.aclasshd.fragment.CourseFragment;
import com.lanrivex.res.ViewIds;
import com.luck.picture.lib.R;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

import host.AppRun;
import standin.server.StandInServer;

/** The main screen after login, the course lists and the code dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * One server for the class: UserLiveData is an app-wide singleton whose login repository keeps the first server
     * address it was built with, so every test talks to the same server.
     */
    private static StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Passing the current field back in lets AppRun.classServer hand every test of the class
        // the same server, which the singleton's login repository needs.
        server = AppRun.classServer(server);
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
        // Cleared after stopping so the static field never holds a stopped server.
        server = null;
    }

    /** Logs the teacher in as the app's saved-password login does, then opens the main screen by its route. */
    private MainActivity openMain() throws Exception {
        return openMain("13800000001");
    }

    private MainActivity openMain(String phone) throws Exception {
        // Each login starts from an empty user, so the permission wait below reflects this login
        // rather than whatever an earlier test left in the singleton.
        UserLiveData.Companion.getInstance().setValue(new UserInfo());
        UserLiveData.Companion.getInstance().updateLoginUserPwd(phone, "e99a18c428cb38d5f260853678922e03", null);
        assertTrue(AppRun.waitFor(() -> UserLiveData.Companion.getInstance().isPermitted()));
        // Navigation by route only records the started intent; the intent is then checked to be
        // MainActivity before AppRun.open builds that activity from it.
        ARouter.getInstance().build("/pxx/activity/mainActivity").navigation(RuntimeEnvironment.getApplication());
        Intent next = AppRun.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return AppRun.open(next);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // A one-slot array lets the lambda store what it found. The wait also needs a non-null
        // view, because a fragment is listed before its view is created.
        T[] found = (T[]) new Fragment[1];
        AppRun.waitFor(() -> (found[0] = find(activity.getSupportFragmentManager().getFragments(), type)) != null
                && found[0].getView() != null);
        return found[0];
    }

    /**
     * Depth-first: a TextView adds its own text, a ViewGroup adds its children's texts in child
     * order, and any other view adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void mainScreenOpensAfterLoginWithItsTabsAndFetchesTheUrlConfig() throws Exception {
        MainActivity main = openMain();
        TabLayout tabs = main.findViewById(R.id.main_tab_bar);
        assertEquals(3, tabs.getTabCount());
        // The URL config arrives from the server after the activity opens, so it is polled for
        // rather than read at once.
        assertTrue(AppRun.waitFor(() -> main.getClientUrlConfig() != null));
        CourseFragment courses = fragment(main, CourseFragment.class);
        assertNotNull(courses);
        // "Fractions" is a course the server lists for this account. Its appearance shows the list
        // was fetched and bound.
        assertTrue(AppRun.waitFor(() -> texts(courses.getView()).contains("Fractions")));
    }

    @Test
    public void aUserWithoutCoursesSeesTheEmptyState() throws Exception {
        MainActivity main = openMain("13800000003");
        CourseFragment courses = fragment(main, CourseFragment.class);
        View empty = courses.getView().findViewById(R.id.course_stay_no_class);
        // The empty-state view exists from the start, so only its visibility is waited on.
        assertTrue(AppRun.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertFalse(texts(courses.getView()).contains("Fractions"));
    }

    private ClassCodeFragment openClassCode(MainActivity main) {
        CourseViewPagerFragment pager = fragment(main, CourseViewPagerFragment.class);
        // The badge icon on the course pager's title bar opens the class-code dialog; the left
        // icon opens the invite-code dialog.
        pager.getView().findViewById(ViewIds.badgeIcon).performClick();
        return fragment(main, ClassCodeFragment.class);
    }

    @Test
    public void classCodeOpensThePlaybackOfItsRecordedClass() throws Exception {
        MainActivity main = openMain();
        ClassCodeFragment dialog = openClassCode(main);
        EditText input = dialog.getView().findViewById(R.id.et_input);
        input.setText("ABCD1234EFGH5678IJKL90");
        // The input groups the 22 characters in fours as they are set: ABCD 1234 EFGH 5678 IJKL,
        // then the remaining 90.
        assertEquals("ABCD 1234 EFGH 5678 IJKL 90", input.getText().toString());
        dialog.getView().findViewById(R.id.confirm).performClick();
        Intent next = AppRun.nextStarted();
        assertEquals("com.jalnelia.aclass.activity.LoadPlaybackActivity", next.getComponent().getClassName());
    }

    @Test
    public void classCodeIsConfirmedOnlyAt22AndErrorsShowInTheTipsLine() throws Exception {
        MainActivity main = openMain();
        ClassCodeFragment dialog = openClassCode(main);
        EditText input = dialog.getView().findViewById(R.id.et_input);
        View confirm = dialog.getView().findViewById(R.id.confirm);
        TextView tips = dialog.getView().findViewById(R.id.tips);
        TextView length = dialog.getView().findViewById(R.id.cod_length);

        input.setText("ABCD1234EFGH5678IJKL9");
        assertFalse(confirm.isEnabled());
        // The counter counts code characters without the grouping spaces, so 21 typed characters
        // read "21". Both 21 and 23 leave confirm disabled.
        assertEquals("21", length.getText().toString());
        input.setText("ABCD1234EFGH5678IJKL901");
        assertFalse(confirm.isEnabled());

        // A well-formed 22-character code that the server does not know enables confirm. Its error
        // comes back from the server into the tips line.
        input.setText("ZZZZ1234EFGH5678IJKL90");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(AppRun.waitFor(() -> "class code not found".contentEquals(tips.getText())));

        input.setText("MNOP1234QRST5678UVWX90");
        // Editing the input clears the previous error before the next confirm.
        assertEquals("", tips.getText().toString());
        confirm.performClick();
        assertTrue(AppRun.waitFor(() -> main.getString(R.string.str_class_in_formation).contentEquals(tips.getText())));
    }

    private InviteCodeFragment openInviteCode(MainActivity main) {
        CourseViewPagerFragment pager = fragment(main, CourseViewPagerFragment.class);
        pager.getView().findViewById(ViewIds.leftIcon).performClick();
        return fragment(main, InviteCodeFragment.class);
    }

    @Test
    public void inviteCodeJoinsItsRoom() throws Exception {
        // StatFs for external storage and the data directory reports 1,048,576 blocks in total,
        // free and available, so these paths report free space during the join.
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        MainActivity main = openMain("13800000002");
        InviteCodeFragment dialog = openInviteCode(main);
        VerificationCodeView code = dialog.getView().findViewById(R.id.et_input);
        // typed on a keyboard, letters and digits
        for (android.view.KeyEvent key : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD)
                .getEvents("JK56LM".toCharArray())) code.getEditText().dispatchKeyEvent(key);
        // Six characters arrive as virtual-keyboard key events, as typing would. No confirm is
        // clicked: the completed code alone starts CourseActivity.
        assertEquals("JK56LM", code.getInputContent());
        Intent next = AppRun.nextStarted();
        assertEquals("com.jalnelia.aclass.activity.CourseActivity", next.getComponent().getClassName());
    }

    @Test
    public void unknownInviteCodeShowsTheServerMessageInTheTipsLine() throws Exception {
        MainActivity main = openMain("13800000002");
        InviteCodeFragment dialog = openInviteCode(main);
        VerificationCodeView code = dialog.getView().findViewById(R.id.et_input);
        TextView tips = dialog.getView().findViewById(R.id.tips);
        // Setting the text directly also completes the six-character code. The server's own
        // message for an unknown code is what the tips line must show.
        code.getEditText().setText("ZZ99ZZ");
        assertTrue(AppRun.waitFor(() -> "invitation code not found".contentEquals(tips.getText())));
    }
}
