/*
 * Runs the cloud drive's screens end to end under Robolectric. Each test takes a server from
 * AppRun and logs in over HTTP so that UserLiveData holds a user. It then opens the home route
 * through SingleFragmentActivity and reads the RecyclerView rows to check listing, folder
 * creation, selection actions, rename, delete and search. Every screen launch is caught with
 * AppRun.nextStarted and brought up with AppRun.open. Every asynchronous change is awaited with
 * AppRun.waitFor before anything is asserted. The server is stopped after each test.
 */
package com.velnovio.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.base.activity.SingleFragmentActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.AppRun;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.server.StandInServer;

/** The cloud drive of a logged-in teacher, from its home route. */
@RunWith(RobolectricTestRunner.class)
public class CloudDriveJobsTest {

    /**
     * Set in setUp for each test; logIn builds its URL from baseUrl, and tearDown stops the
     * server.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        // The login comes before any screen opens, so the drive's pages already find a user in
        // UserLiveData when they load.
        logIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in at the server by password as the login screen does and keeps the answer as the app's user. */
    private void logIn(String phone) throws Exception {
        // The JSON is built by concatenation, so phone must hold no quote or backslash; the pwd
        // value is sent exactly as written.
        String body = "{\"phone\":\"" + phone + "\",\"pwd\":\"e99a18c428cb38d5f260853678922e03\"}";
        // execute is synchronous, so the user is set before setUp returns; try-with-resources
        // closes the response.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "user/auth/login/pwd")
                .post(RequestBody.create(body, MediaType.get("application/json"))).build()).execute()) {
            // Only the reply's data member is mapped, and Gson matches its fields onto UserInfo by
            // name.
            JsonObject data = JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("data");
            // setValue rather than postValue puts the user in place at once; Robolectric runs the
            // test on the main thread, which LiveData.setValue requires.
            UserLiveData.Companion.getInstance().setValue(new Gson().fromJson(data, UserInfo.class));
        }
    }

    /**
     * Launches the route the way app code does, then takes the intent that was only recorded,
     * fails if there is none, and brings its activity up through AppRun.open.
     */
    private SingleFragmentActivity openRoute(String route, Bundle args) throws Exception {
        SingleFragmentActivity.startFragmentWithArgs(RuntimeEnvironment.getApplication(), route, args);
        Intent next = AppRun.nextStarted();
        assertNotNull(next);
        return AppRun.open(next);
    }

    private SingleFragmentActivity home() throws Exception {
        SingleFragmentActivity home = openRoute("/cloud/CLOUD_HOME", new Bundle());
        // The list fills only after the server answers, so the wait for a first row keeps every
        // caller from reading an empty list.
        assertTrue(AppRun.waitFor(() -> !rowNames(home).isEmpty()));
        return home;
    }

    private static RecyclerView list(SingleFragmentActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /** The names the list shows, top to bottom. */
    private static List<String> rowNames(SingleFragmentActivity activity) {
        RecyclerView list = list(activity);
        // A RecyclerView creates children only after a measure and layout pass; a forced 800x4000
        // pass binds enough rows that a short list is present as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name_text);
            // Folder and file rows carry name_text, while search results carry file_name, so both
            // ids are tried.
            if (name == null) name = list.getChildAt(i).findViewById(R.id.file_name);
            // Hidden name views are skipped, so the result matches what a person sees.
            if (name != null && name.getVisibility() == View.VISIBLE) names.add(name.getText().toString());
        }
        return names;
    }

    private static View row(SingleFragmentActivity activity, String name) {
        RecyclerView list = list(activity);
        // Called for its layout pass, so the children searched below are bound; only name_text is
        // matched here, so search result rows are never found by this method.
        rowNames(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name_text);
            if (text != null && name.contentEquals(text.getText())) return list.getChildAt(i);
        }
        // The message lists the names that were present, to show why the lookup failed.
        throw new AssertionError("no row " + name + " in " + rowNames(activity));
    }

    private static String title(SingleFragmentActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_view)).getText().toString();
    }

    @Test
    public void homeListsTheRootFoldersFirstAndAFolderOpensOnItsOwnScreen() throws Exception {
        SingleFragmentActivity home = home();
        assertEquals("My cloud drive", title(home));
        // Folders come before files in the expected order.
        assertEquals(List.of("Lessons", "Shared by school", "Algebra notes.pdf", "School rules.docx"), rowNames(home));

        row(home, "Lessons").performClick();
        // A folder click starts a new activity rather than replacing the list in place.
        SingleFragmentActivity folder = AppRun.open(AppRun.nextStarted());
        assertTrue(AppRun.waitFor(() -> !rowNames(folder).isEmpty()));
        assertEquals("Lessons", title(folder));
        assertEquals(List.of("Week 1"), rowNames(folder));
    }

    private static View visible(SingleFragmentActivity activity, int id) {
        View view = activity.findViewById(id);
        // Returns null for a view that is hidden as well as one that is absent, so assertNull
        // covers both cases, and chaining a click onto a hidden view fails.
        return view != null && view.getVisibility() == View.VISIBLE ? view : null;
    }

    private static <T extends Fragment> T shown(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        // A one-element array because the lambda can only capture effectively final locals.
        Object[] found = new Object[1];
        AppRun.waitFor(() -> {
            // Commits that are still pending would otherwise keep a just-shown dialog out of
            // getFragments.
            manager.executePendingTransactions();
            for (Fragment f : manager.getFragments()) {
                // Only a fragment with a created view counts, so callers can use getView directly;
                // if several match, the last one wins.
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        // If the wait times out, found[0] is still null and the cast returns null, so the caller
        // fails on its first getView.
        return type.cast(found[0]);
    }

    private static Fragment page(SingleFragmentActivity activity) {
        // The drive's add dialogs live in this page's child fragment manager.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Add -> folder: the name dialog the drive opens over the current folder. */
    private static com.velnovio.cloud.fragment.AddFolderDialogFragment addFolderDialog(SingleFragmentActivity home) {
        // download_view is the add button here; visible returns null if it is hidden, so the click
        // fails at once.
        visible(home, R.id.download_view).performClick();
        com.velnovio.cloud.fragment.AddFileOptionsDialog options =
                shown(page(home).getChildFragmentManager(), com.velnovio.cloud.fragment.AddFileOptionsDialog.class);
        options.getView().findViewById(R.id.folder_option).performClick();
        return shown(page(home).getChildFragmentManager(), com.velnovio.cloud.fragment.AddFolderDialogFragment.class);
    }

    @Test
    public void newFolderKeepsTheDefaultNameWithATimeStampAndShowsTheServersRefusalInTheDialog() throws Exception {
        // Storage permissions and an external directory under the cache dir are in place before
        // the add flow runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "sdcard").getPath());
        SingleFragmentActivity home = home();

        com.velnovio.cloud.fragment.AddFolderDialogFragment dialog = addFolderDialog(home);
        EditText name = dialog.getView().findViewById(R.id.et_name);
        View confirm = dialog.getView().findViewById(R.id.tv_confirm);
        assertEquals("New folder", name.getText().toString());
        // An empty name disables confirm; setting the default again enables it.
        name.setText("");
        assertFalse(confirm.isEnabled());
        name.setText("New folder");
        confirm.performClick();
        // The created folder is listed under the default name followed by exactly fourteen digits,
        // so the name is not kept bare.
        assertTrue(AppRun.waitFor(() -> rowNames(home).stream().anyMatch(n -> n.matches("New folder\\d{14}"))));
        // Success closes the dialog: either its view is gone or it no longer holds a dialog.
        assertNull(dialog.getView() == null ? null : dialog.getDialog());

        com.velnovio.cloud.fragment.AddFolderDialogFragment again = addFolderDialog(home);
        EditText name2 = again.getView().findViewById(R.id.et_name);
        name2.setText("Lessons");
        again.getView().findViewById(R.id.tv_confirm).performClick();
        TextView error = again.getView().findViewById(R.id.tv_error);
        // The server's refusal arrives after a round trip, so the test waits for the error text.
        assertTrue(AppRun.waitFor(() -> error.getText().length() > 0));
        assertEquals("a folder named Lessons already exists", error.getText().toString());
        // The dialog stays added after a refusal, so the name can be corrected in place.
        assertTrue(again.isAdded());
        name2.setText("Lessons 2");
        // Any edit to the name clears the error at once.
        assertEquals("", error.getText().toString());
    }

    @Test
    public void selectionShowsOnlyTheAllowedActionsAndRenameKeepsTheExtensionThenDeleteRemovesTheFile() throws Exception {
        SingleFragmentActivity home = home();
        assertNull(visible(home, R.id.footer_view));

        row(home, "Algebra notes.pdf").findViewById(R.id.select_view).performClick();
        // Selecting one file shows the footer and swaps the normal title bar for the selection
        // count.
        assertNotNull(visible(home, R.id.footer_view));
        assertNull(visible(home, R.id.normal_title_bar));
        assertEquals("1 selected", ((TextView) home.findViewById(R.id.selected_count)).getText().toString());
        assertNotNull(visible(home, R.id.rename));
        assertNotNull(visible(home, R.id.delete));
        assertNotNull(visible(home, R.id.move));

        row(home, "Shared by school").findViewById(R.id.select_view).performClick();
        assertEquals("2 selected", ((TextView) home.findViewById(R.id.selected_count)).getText().toString());
        // With the shared folder also selected, rename, delete and move all hide; deselecting it
        // brings them back.
        assertNull(visible(home, R.id.rename));
        assertNull(visible(home, R.id.delete));
        assertNull(visible(home, R.id.move));
        row(home, "Shared by school").findViewById(R.id.select_view).performClick();
        assertNotNull(visible(home, R.id.rename));

        visible(home, R.id.rename).performClick();
        // The rename dialog sits in the page's parent fragment manager, not in the child manager
        // the add dialogs use.
        com.velnovio.cloud.fragment.RenameFileNewDialog rename =
                shown(page(home).getParentFragmentManager(), com.velnovio.cloud.fragment.RenameFileNewDialog.class);
        EditText name = rename.getView().findViewById(CloudIds.name_edit);
        // The extension is stripped for editing and kept on save: "Algebra 1" becomes "Algebra
        // 1.pdf".
        assertEquals("Algebra notes", name.getText().toString());
        assertEquals(home.getString(R.string.file_name_hint), name.getHint().toString());
        name.setText("Algebra 1");
        rename.getView().findViewById(CloudIds.confirm).performClick();
        assertTrue(AppRun.waitFor(() -> rowNames(home).contains("Algebra 1.pdf")));
        // A finished rename also ends selection mode.
        assertNull(visible(home, R.id.footer_view));

        row(home, "Algebra 1.pdf").findViewById(R.id.select_view).performClick();
        visible(home, R.id.delete).performClick();
        // The delete confirmation is a plain Dialog, so it is taken as the latest dialog shown.
        android.app.Dialog sure = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        sure.findViewById(R.id.dialog_confirm).performClick();
        assertTrue(AppRun.waitFor(() -> !rowNames(home).contains("Algebra 1.pdf")));
        assertEquals(List.of("Lessons", "Shared by school", "School rules.docx"), rowNames(home));
        // All puts every row in the selection: its count, and only the actions each of them allows.
        row(home, "Lessons").findViewById(R.id.select_view).performClick();
        home.findViewById(R.id.select_all).performClick();
        assertEquals("3 selected", ((TextView) home.findViewById(R.id.selected_count)).getText().toString());
        assertNull(visible(home, R.id.move));
        home.finish();
        // A home opened afresh lists the same three rows, so the deletion held beyond the screen
        // that made it.
        assertEquals(List.of("Lessons", "Shared by school", "School rules.docx"), rowNames(home()));
    }

    @Test
    public void searchListsMatchingFoldersAndFilesWithTheirCount() throws Exception {
        SingleFragmentActivity home = home();
        ((ViewGroup) list(home).getChildAt(0)).getChildAt(0).performClick();
        // The click on the first child of the first row started the search screen.
        SingleFragmentActivity search = AppRun.open(AppRun.nextStarted());
        EditText box = search.findViewById(R.id.searchView);
        box.setText("week");
        assertTrue(AppRun.waitFor(() -> rowNames(search).size() == 2));
        // The lowercase keyword "week" matched "Week 1" and its slides, so matching ignores case,
        // and folders come before files.
        assertEquals(List.of("Week 1", "Week 1 slides.pptx"), rowNames(search));
        // findViewById returns the first result's folder line, which belongs to "Week 1" inside
        // Lessons.
        assertEquals("Lessons", ((TextView) search.findViewById(R.id.file_parent)).getText().toString());
        // A result's folder line opens the folder that holds it.
        search.findViewById(R.id.file_parent).performClick();
        SingleFragmentActivity lessons = AppRun.open(AppRun.nextStarted());
        assertTrue(AppRun.waitFor(() -> rowNames(lessons).equals(List.of("Week 1"))));

        // The keyword is plain text: "s." marks "s." only, not each "s" and the letter after it.
        box.setText("s.");
        // "Algebra notes.pdf" holds "s." literally, so it is listed.
        assertTrue(AppRun.waitFor(() -> rowNames(search).contains("Algebra notes.pdf")));
        // Stays null if no slides row is bound, and getSpans then fails.
        android.text.Spanned slides = null;
        for (int i = 0; i < list(search).getChildCount(); i++) {
            TextView name = list(search).getChildAt(i).findViewById(R.id.file_name);
            if (name != null && "Week 1 slides.pptx".contentEquals(name.getText())) slides = (android.text.Spanned) name.getText();
        }
        Object[] marks = slides.getSpans(0, slides.length(), android.text.style.ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        // In "Week 1 slides.pptx" the literal "s." starts at index 12, where the "s" at 7 is
        // followed by "l"; with a regex dot the test would find two spans.
        assertEquals(12, slides.getSpanStart(marks[0]));
    }
}
