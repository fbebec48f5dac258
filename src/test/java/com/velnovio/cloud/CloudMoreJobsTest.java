/*
 * Robolectric tests that drive the app's cloud drive screens for a logged-in teacher against a
 * local HTTP server from AppRun.server(). Before each test, setUp logs in over HTTP, puts the
 * returned user into UserLiveData and grants storage permissions; tearDown stops the server.
 * Helpers open routes through SingleFragmentActivity, take each started intent from AppRun and
 * open it, force list layouts so row names can be read, find dialogs and views, and hand picker
 * results back. Each test checks on-screen state and the server's own records through
 * server.command. Upload tests must call uploadSettings before opening any drive screen.
 */
package com.velnovio.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.base.activity.SingleFragmentActivity;
import com.base.utils.SpStore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;
import com.velnovio.cloud.fragment.AddFileOptionsDialog;
import com.velnovio.cloud.fragment.UploadProgressDialog;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import host.AppRun;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.server.StandInServer;

/** More of the cloud drive of a logged-in teacher. */
@RunWith(RobolectricTestRunner.class)
public class CloudMoreJobsTest {

    /**
     * The server for the current test, set in setUp. It gives the base URL for every request and
     * setting, and it answers the state queries sent through command.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        logIn("13800000001");
        // Without these grants the file picker and the upload code would have to ask for storage
        // access. Robolectric has no one to answer such a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Stops the server so that the next test's setUp gets a new one from AppRun.server()
        // rather than state left from this test.
        server.stop();
    }

    /**
     * Logs in through the server's password-login endpoint directly, without going through the
     * login screen.
     */
    private void logIn(String phone) throws Exception {
        // The JSON is built by string concatenation, so the phone must not contain quotes.
        String body = "{\"phone\":\"" + phone + "\",\"pwd\":\"e99a18c428cb38d5f260853678922e03\"}";
        // The call runs synchronously on the test thread. The try-with-resources block closes the
        // response once its body is read.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "user/auth/login/pwd")
                .post(RequestBody.create(body, MediaType.get("application/json"))).build()).execute()) {
            // Only the "data" object of the reply is kept. Gson maps it onto UserInfo.
            JsonObject data = JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("data");
            // Setting the user on UserLiveData is what makes the drive screens treat this user as
            // logged in. LiveData.setValue must run on the main thread, which is the thread
            // Robolectric tests run on.
            UserLiveData.Companion.getInstance().setValue(new Gson().fromJson(data, UserInfo.class));
        }
    }

    /** The upload service's addresses, as a person sets them in the app's settings, and the module made afresh. */
    private void uploadSettings() throws Exception {
        // The upload addresses are stored under the keys the settings use, each pointing at a path
        // on this test's server.
        SpStore store = SpStore.getInstance(RuntimeEnvironment.getApplication());
        store.putString("upload_caproxy_url", server.baseUrl() + "upload/credit");
        store.putString("upload_try_url", server.baseUrl() + "upload/try");
        store.putString("upload_uploader_url", server.baseUrl() + "upload/chunk");
        store.putString("upload_fetch_url", server.baseUrl() + "upload/fetch");
        store.putString("upload_fileservice_url", server.baseUrl() + "upload/file");
        // The static instance field of UploadLogManager is cleared by reflection. The singleton is
        // then built again on its next use instead of being reused from an earlier test.
        java.lang.reflect.Field instance = com.jalnelia.aclass.log.UploadLogManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Opens a page route the same way the app does, then opens the activity intent that this call
     * started.
     */
    private static SingleFragmentActivity openRoute(String route, Bundle args) throws Exception {
        SingleFragmentActivity.startFragmentWithArgs(RuntimeEnvironment.getApplication(), route, args);
        // The intent is taken from AppRun. An assertion fails here if starting the route queued no
        // activity.
        Intent next = AppRun.nextStarted();
        assertNotNull(next);
        return AppRun.open(next);
    }

    private static SingleFragmentActivity home() throws Exception {
        SingleFragmentActivity home = openRoute("/cloud/CLOUD_HOME", new Bundle());
        // The drive listing loads asynchronously. Waiting for at least one row means the server's
        // answer has arrived before any test reads the list.
        assertTrue(AppRun.waitFor(() -> !rowNames(home).isEmpty()));
        return home;
    }

    /**
     * Reads the visible name of each row that the RecyclerView has laid out, in on-screen order.
     */
    private static List<String> rowNames(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Robolectric does not lay out views by itself, so without this measure and layout pass
        // the list may have no child views. The 4000 px height lets long lists show every row. A
        // row below that height would not be created and would be missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name_text);
            // Rows use one of two layouts, which hold the name under name_text or under file_name.
            if (name == null) name = list.getChildAt(i).findViewById(R.id.file_name);
            // Names that are hidden or missing are skipped, so only the text a person would see is
            // returned.
            if (name != null && name.getVisibility() == View.VISIBLE) names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * Returns the view of the first row whose name matches exactly. When two rows share a name,
     * the first one wins.
     */
    private static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Called only for its layout side effect. Without this pass the RecyclerView may not have
        // created its children yet.
        rowNames(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name_text);
            if (text == null) text = list.getChildAt(i).findViewById(R.id.file_name);
            if (text != null && name.contentEquals(text.getText())) return list.getChildAt(i);
        }
        // The error lists the names that were shown, so a failing test reports what the list held.
        throw new AssertionError("no row " + name + " in " + rowNames(activity));
    }

    /**
     * Waits until a fragment of the given type is attached and has created its view, then returns
     * it.
     */
    private static <T extends Fragment> T shown(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        // A one-element array lets the lambda store its find, because a lambda cannot assign a
        // local variable.
        Object[] found = new Object[1];
        AppRun.waitFor(() -> {
            // Runs any pending fragment transaction first. A dialog fragment that has been
            // committed but not yet added would otherwise not be found.
            manager.executePendingTransactions();
            for (Fragment f : manager.getFragments()) {
                // Fragments without a view are passed over. If several match, the last one in the
                // manager's list is kept.
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        // If none appears before waitFor gives up, found[0] stays null and null is returned.
        return type.cast(found[0]);
    }

    /**
     * The page fragment is whatever sits in the activity's fragment_container. Its child fragment
     * manager holds the add-file dialog.
     */
    private static Fragment page(SingleFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Add -> file: picks the named file in the file picker the drive opens and hands the pick back. */
    private static void pickFile(SingleFragmentActivity home, String name) throws Exception {
        // Tapping download_view on the drive page opens the add-file options dialog, which lives
        // in the page fragment's child manager.
        home.findViewById(R.id.download_view).performClick();
        AddFileOptionsDialog options = shown(page(home).getChildFragmentManager(), AddFileOptionsDialog.class);
        options.getView().findViewById(R.id.pick_file).performClick();
        // The pick-file option starts the picker activity. Its intent is kept so the result can be
        // handed back against the same request.
        Intent pickerIntent = AppRun.nextStarted();
        LFilePickerActivity picker = AppRun.open(pickerIntent);
        // The picker's file list is the first ListView found depth-first in its window.
        ListView list = findList(picker.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            // Picker items are compared as whole file names with equals. If none matches, nothing
            // is clicked and the isFinishing assertion below fails.
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list, i, i);
                break;
            }
        }
        // A single pick finishes the picker at once. This assertion confirms the click was
        // accepted.
        assertTrue(picker.isFinishing());
        // Robolectric does not return results between activities by itself. receiveResult passes
        // the picker's result code and intent to the drive activity, as if the picker had just
        // closed.
        shadowOf(home).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Writes the bytes to a file of that name in external storage, replacing any existing file, so
     * the picker and the uploader can read it.
     */
    private static File sdcardFile(String name, byte[] bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Reads the text of a TextView inside a dialog. The cast fails if the id belongs to some other
     * kind of view.
     */
    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }


    /** The text of the latest toast (its own text, or the texts of its view). */
    private static String lastToast() {
        // Toasts are posted through the main looper. Idling it first makes sure the latest toast
        // has been shown before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // A toast with no custom view holds only its text.
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        StringBuilder text = new StringBuilder();
        collectText(toast.getView(), text);
        return text.toString();
    }

    /**
     * Walks the view tree depth-first and joins the text of every non-empty TextView, with no
     * separator between them.
     */
    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView && ((TextView) view).length() > 0) out.append(((TextView) view).getText());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collectText(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The page route (fragmentId) an activity intent opens, and that page's arguments. */
    private static String pageRoute(Intent intent) {
        return intent.getStringExtra("fragmentId");
    }

    /**
     * Returns null when the intent carries no arguments bundle.
     */
    private static Bundle pageArgs(Intent intent) {
        return intent.getBundleExtra("arguments");
    }

    /**
     * Depth-first search that returns the root itself if it matches, otherwise the first matching
     * descendant, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens a folder of the drive from its row, on its own screen. */
    private static SingleFragmentActivity openFolder(Activity from, String name) throws Exception {
        // Clicking a folder row starts a new activity for that folder rather than changing the
        // current list.
        row(from, name).performClick();
        SingleFragmentActivity folder = AppRun.open(AppRun.nextStarted());
        assertTrue(AppRun.waitFor(() -> !rowNames(folder).isEmpty()));
        return folder;
    }

    /**
     * Fetches a URL and returns the status code, a space and the body, for example "200 <html>…".
     */
    private String get(String path) throws Exception {
        // Full URLs are used as given. Anything else is treated as a path on this test's server.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(path.startsWith("http") ? path : server.baseUrl() + path).build()).execute()) {
            return r.code() + " " + r.body().string();
        }
    }

    @Test
    public void aPickedFileIsSentInRangedChunksThroughTheUploadModuleAndAppearsInTheFolder() throws Exception {
        uploadSettings();
        // 300,000 bytes is more than the 1,024 + 262,144 = 263,168 bytes sent in the first two
        // chunks, so the third chunk carries the last 36,832.
        byte[] bytes = new byte[300_000];
        // The seeded Random makes the content the same on every run.
        new Random(7).nextBytes(bytes);
        sdcardFile("Lesson plan.pdf", bytes);
        SingleFragmentActivity home = home();

        pickFile(home, "Lesson plan.pdf");
        // The pick opens the upload progress dialog, which is the most recent dialog at this
        // point.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof UploadProgressDialog);
        // The new row shows only after the folder reloads from the server, so the success message
        // is checked after this wait.
        assertTrue(AppRun.waitFor(() -> rowNames(home).contains("Lesson plan.pdf")));
        assertEquals(getString(R.string.upload_success), dialogText(progress, CloudIds.messageText));
        // 1 KiB first, then 256 KiB, then the rest: each answered with the range the server holds.
        assertEquals("1001/0/0_Lesson plan.pdf 300000/300000 stored", server.command("uploads"));
        // Downloading the stored file and comparing it byte for byte shows the chunks were put
        // back together in order and in full.
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(server.baseUrl() + "upload/file/1001/0/0_Lesson plan.pdf").build()).execute()) {
            assertArrayEquals(bytes, r.body().bytes());
        }
    }
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the media store reads each picture's size
    public void photosPickedInTheGalleryAreUploaded() throws Exception {
        uploadSettings();
        // The photo goes under the Pictures directory of external storage.
        File photo = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/Board.png");
        photo.getParentFile().mkdirs();
        // A 320×240 picture filled with seeded random pixels gives the gallery a real PNG whose
        // size can be read, and it is the same on every run.
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(320, 240, java.awt.image.BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int x = 0; x < 320; x++) for (int y = 0; y < 240; y++) picture.setRGB(x, y, random.nextInt());
        javax.imageio.ImageIO.write(picture, "png", photo);
        // MediaStoreProvider is registered before the gallery opens, so the gallery's query has a
        // provider to answer it.
        host.MediaStoreProvider.register();
        // The media permissions are granted together with the storage ones, so the gallery is not
        // held up by a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        SingleFragmentActivity home = home();
        home.findViewById(R.id.download_view).performClick();
        shown(page(home).getChildFragmentManager(), AddFileOptionsDialog.class).getView().findViewById(R.id.pick_photo).performClick();
        Intent intent = AppRun.nextStarted();
        // The pick-photo option must open the picture selector activity and not the file picker.
        assertEquals(com.luck.picture.lib.PictureSelectorActivity.class.getName(), intent.getComponent().getClassName());
        Activity gallery = AppRun.open(intent);
        RecyclerView grid = gallery.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        assertTrue(AppRun.waitFor(() -> grid.getAdapter().getItemCount() > 1)); // the camera's cell, then the photo
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 800);
        // Index 1 is chosen because cell 0 is the camera cell, as the count check above expects.
        grid.getChildAt(1).findViewById(com.luck.picture.lib.R.id.btnCheck).performClick(); // the photo's cell
        gallery.findViewById(com.luck.picture.lib.R.id.picture_tv_ok).performClick();
        // The photo is filed under the same path form as a picked document, in the root folder of
        // user 1001.
        assertTrue(AppRun.waitFor(() -> server.command("uploads").contains("1001/0/0_Board.png")));
    }

    /**
     * Checks four cases in turn: an empty file, a name that is too long, a name the server
     * refuses, and bytes the server already holds.
     */
    @Test
    public void eachPickedFileIsCheckedBeforeItIsSentAndTheServersRefusalIsShown() throws Exception {
        uploadSettings();
        sdcardFile("Empty.pdf", new byte[0]);
        // 97 letters plus ".pdf" make a 101-character name, which must be turned down before
        // anything is sent.
        String longName = "L".repeat(97) + ".pdf";
        sdcardFile(longName, "notes".getBytes());
        sdcardFile("Algebra notes.pdf", "other notes".getBytes());
        SingleFragmentActivity home = home();

        pickFile(home, "Empty.pdf");
        assertEquals(getString(R.string.file_empty), lastToast());
        // The latest dialog is not showing, so the empty file was turned down with a toast and no
        // upload was started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        pickFile(home, longName);
        assertEquals(getString(R.string.file_name_too_long), lastToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A name the folder has already: the server's refusal is the dialog's message.
        pickFile(home, "Algebra notes.pdf");
        Dialog refused = ShadowDialog.getLatestDialog();
        // The refusal arrives asynchronously. The message is read only once the dialog's result
        // area is visible.
        assertTrue(AppRun.waitFor(() -> refused.findViewById(CloudIds.resultGroup).getVisibility() == View.VISIBLE));
        assertEquals("a file named Algebra notes.pdf already exists", dialogText(refused, CloudIds.messageText));
        // The refused name produced no stored upload on the server.
        assertEquals("no uploads", server.command("uploads"));

        // Bytes the server holds already (by md5 and size) are filed at once, with no chunk sent.
        sdcardFile("Week notes.txt", "week notes".getBytes());
        // The first upload stores the ten bytes of "week notes" in the ordinary way.
        pickFile(home, "Week notes.txt");
        assertTrue(AppRun.waitFor(() -> rowNames(home).contains("Week notes.txt")));
        sdcardFile("Copy of week notes.txt", "week notes".getBytes());
        // The copy has the same bytes, so its md5 and size match what the server already holds.
        pickFile(home, "Copy of week notes.txt");
        Dialog copy = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.waitFor(() -> rowNames(home).contains("Copy of week notes.txt")));
        assertEquals(getString(R.string.upload_success), dialogText(copy, CloudIds.messageText));
        // Only one stored upload exists, 10 of 10 bytes. The copy was filed without any chunk of
        // its own.
        assertEquals("1001/0/0_Week notes.txt 10/10 stored", server.command("uploads"));
    }

    @Test
    public void moveBrowsesTheTargetFoldersAndOpensTheTargetAfterwards() throws Exception {
        SingleFragmentActivity home = home();
        // Ticks the row's selection box, which marks the file for the move action.
        row(home, "Algebra notes.pdf").findViewById(R.id.select_view).performClick();
        // Move opens the folder browser in a new activity, starting at the drive's root.
        home.findViewById(R.id.move).performClick();
        SingleFragmentActivity root = AppRun.open(AppRun.nextStarted());
        assertTrue(AppRun.waitFor(() -> !rowNames(root).isEmpty()));
        assertEquals("My cloud drive", ((TextView) root.findViewById(CloudIds.pathText)).getText().toString());
        // The browser lists only folders; the selected file itself is not among them.
        assertEquals(List.of("Lessons", "Shared by school"), rowNames(root));

        SingleFragmentActivity lessons = openFolder(root, "Lessons");
        assertEquals("My cloud drive/Lessons", ((TextView) lessons.findViewById(CloudIds.pathText)).getText().toString());
        assertEquals(List.of("Week 1"), rowNames(lessons));
        // Opening a folder in the browser starts another activity, one level deeper.
        row(lessons, "Week 1").performClick();
        SingleFragmentActivity week = AppRun.open(AppRun.nextStarted());
        TextView empty = week.findViewById(CloudIds.emptyText);
        TextView path = week.findViewById(CloudIds.pathText);
        // The empty label holds the layout's own text until the folder's answer comes: wait for the path it builds.
        assertTrue(AppRun.waitFor(() -> path.getText().toString().endsWith("/Week 1")));
        assertEquals("My cloud drive/Lessons/Week 1", ((TextView) week.findViewById(CloudIds.pathText)).getText().toString());
        // The empty label names the folder, built from the same answer that fills in the path.
        assertEquals("Week 1 is empty", empty.getText().toString());

        // Confirming sends the move and then starts the file page for the target folder.
        week.findViewById(CloudIds.confirmButton).performClick();
        Intent target = AppRun.nextStarted();
        assertEquals("/cloud/CLOUD_OPEN_FILE", pageRoute(target));
        SingleFragmentActivity opened = AppRun.open(target);
        assertTrue(AppRun.waitFor(() -> rowNames(opened).contains("Algebra notes.pdf")));
        // The target now holds the moved file next to the file it already had.
        assertEquals(List.of("Algebra notes.pdf", "Week 1 slides.pptx"), rowNames(opened));
        // The home list reloads and no longer shows the moved file.
        assertTrue(AppRun.waitFor(() -> !rowNames(home).contains("Algebra notes.pdf")));
    }

    @Test
    public void aPdfAndAConvertedWordFileOpenOnTheirPreviewWithTheirRealPageCount() throws Exception {
        SingleFragmentActivity home = home();
        // Both a PDF and a converted Word file open on the same PDF preview route.
        for (String name : new String[]{"Algebra notes.pdf", "School rules.docx"}) {
            row(home, name).performClick();
            Intent preview = AppRun.nextStarted();
            assertEquals("/cloud/CLOUD_PRE_VIEW_PDF", pageRoute(preview));
            SingleFragmentActivity pdf = AppRun.open(preview);
            // The next started service is run before the pages are looked for.
            AppRun.startNextService();
            assertEquals(name, pdf.getTitle().toString());
            android.widget.FrameLayout pages = pdf.findViewById(com.base.common.ViewIds.pageContainer);
            assertTrue(name, AppRun.waitFor(() -> find(pages, com.pellemex.pdf.PdfRecyclerView.class) != null));
            // The preview must show the document's real page count of two.
            assertEquals(2, find(pages, com.pellemex.pdf.PdfRecyclerView.class).getAdapter().getItemCount());
            // Each preview is closed before the next file is opened.
            pdf.finish();
        }
    }

    @Test
    public void eachKindOfFileOpensItsOwnPreviewAndTheRestSaySo() throws Exception {
        // The shared folder holds one file of each kind this test needs.
        SingleFragmentActivity shared = openFolder(home(), "Shared by school");

        row(shared, "Class photo.png").performClick();
        Intent image = AppRun.nextStarted();
        // An image opens on the general preview route, showing the image view and hiding the web
        // view.
        assertEquals("/cloud/CLOUD_PRE_VIEW", pageRoute(image));
        SingleFragmentActivity imagePage = AppRun.open(image);
        assertEquals(View.VISIBLE, imagePage.findViewById(CloudIds.previewImage).getVisibility());
        assertEquals(View.GONE, imagePage.findViewById(CloudIds.webView).getVisibility());

        row(shared, "Experiment.mp4").performClick();
        SingleFragmentActivity video = AppRun.open(AppRun.nextStarted());
        android.webkit.WebView web = video.findViewById(CloudIds.webView);
        assertEquals(View.VISIBLE, web.getVisibility());
        // A video plays in the web view through the bundled preview.html, with the file's address
        // on the server passed as its url parameter.
        assertEquals("file:///android_asset/preview.html?url=" + server.baseUrl() + "files/Experiment.mp4",
                shadowOf(web).getLastLoadedUrl());

        row(shared, "Quiz.cp").performClick();
        Intent h5 = AppRun.nextStarted();
        // A .cp file opens as an H5 page. Fetching its URL below shows the page exists on the
        // server.
        assertEquals("/pxx/h5page", pageRoute(h5));
        String quizUrl = pageArgs(h5).getString("url");
        assertTrue(quizUrl, quizUrl.startsWith(server.baseUrl() + "files/quiz_y.html"));
        assertTrue(get(quizUrl).startsWith("200 "));

        row(shared, "Grades.xlsx").performClick();
        // An .xlsx file has no preview, so only a toast appears.
        assertEquals(getString(R.string.unsupported_file), lastToast());
        row(shared, "Old slides.ppt").performClick();
        // For this .ppt the toast shows the server's own message instead of a fixed app string.
        assertEquals("this file could not be converted", lastToast());
        // No activity start is pending, so neither refused file opened a page.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aCloudFileBecomesTheCourseCardsCourseware() throws Exception {
        // The course belongs to user 1001, the same user the test logged in as.
        com.velnovio.data_module.enitiy.CourseInfo course = new Gson().fromJson(
                "{\"course_base_info\":{\"course_id\":\"2026121201\",\"course_name\":\"Decimals\",\"host_uid\":1001}}",
                com.velnovio.data_module.enitiy.CourseInfo.class);
        Bundle args = new Bundle();
        args.putSerializable("courseInfo", course);
        // The select page starts at the drive's root directory, built with newRootDir.
        args.putSerializable("cloud_file_dir", com.velnovio.data_module.enitiy.CloudDiverFile.Companion.newRootDir());
        SingleFragmentActivity select = openRoute("/cloud/CLOUD_SELECT_FILE", args);
        assertTrue(AppRun.waitFor(() -> !rowNames(select).isEmpty()));

        SingleFragmentActivity shared = openFolder(select, "Shared by school");
        row(shared, "Class photo.png").performClick();
        // An image is refused as courseware, and nothing is sent to the server.
        assertEquals(getString(R.string.not_course_add_courseware), lastToast());
        assertEquals("no courseware", server.command("cloud-courseware 2026121201"));

        // Closing the folder returns to the select page underneath it.
        shared.finish();
        row(select, "Algebra notes.pdf").performClick();
        // Picking a PDF adds it to the course and closes the select page.
        assertTrue(AppRun.waitFor(select::isFinishing));
        assertEquals("Algebra notes.pdf", server.command("cloud-courseware 2026121201"));
    }

    @Test
    public void aFileSharedOrOpenedFromAnotherAppIsUploadedToTheDrive() throws Exception {
        uploadSettings();
        // A person has logged in once; another app then shares a file with this one.
        AppRun.newProcess();
        // A cold start goes from the startup activity to the login screen, since no user is logged
        // in yet in this new process.
        org.robolectric.Robolectric.buildActivity(com.jalnelia.aclass.activity.StartupActivity.class).setup();
        com.velnovio.login.activity.SmsLoginActivity login = AppRun.open(AppRun.nextStarted());
        ((android.widget.EditText) login.findViewById(R.id.phone_input)).setText("13800000001");
        ((com.velnovio.login.view.ClearAndHideEditText) login.findViewById(R.id.password_input)).getEditText().setText("abc123");
        android.widget.CheckBox box = login.findViewById(R.id.checkBox);
        // The click toggles the box, so it is clicked only when the box is unticked.
        if (!box.isChecked()) box.performClick();
        login.findViewById(R.id.submit).performClick();
        // A successful login starts the next activity. The login is stored before the process is
        // reset again.
        assertNotNull(AppRun.nextStarted());
        // A new process starts the share with only what was stored, much like a separate launch of
        // the app.
        AppRun.newProcess();

        File shared = sdcardFile("Worksheet.pdf", "worksheet".getBytes());
        // The share carries the file as a file Uri in EXTRA_STREAM.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(shared));
        org.robolectric.Robolectric.buildActivity(com.jalnelia.aclass.activity.StartupActivity.class, send).setup();
        Intent upload = AppRun.nextStarted();
        // The startup activity passes the share straight to the upload activity.
        assertEquals(CloudFileUploadNewActivity.class.getName(), upload.getComponent().getClassName());
        Activity uploading = AppRun.open(upload);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.waitFor(() -> getString(R.string.upload_success).equals(dialogText(progress, CloudIds.messageText))));
        // "worksheet" is 9 bytes, stored whole in the root folder of user 1001.
        assertEquals("1001/0/0_Worksheet.pdf 9/9 stored", server.command("uploads"));
        assertTrue(rowNames(home()).contains("Worksheet.pdf"));
        // The upload activity closes once the upload is done.
        assertTrue(AppRun.waitFor(uploading::isFinishing));

        // "Open with" brings the file as the intent's data instead
        AppRun.newProcess();
        File opened = sdcardFile("Answers.pdf", "answers".getBytes());
        // Here the file comes as the intent's data rather than as an extra.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(android.net.Uri.fromFile(opened), "application/pdf");
        org.robolectric.Robolectric.buildActivity(com.jalnelia.aclass.activity.StartupActivity.class, view).setup();
        AppRun.open(AppRun.nextStarted());
        // "answers" is 7 bytes, so the record reads 7/7.
        assertTrue(AppRun.waitFor(() -> server.command("uploads").contains("1001/0/0_Answers.pdf 7/7 stored")));
    }

    @Test
    public void createPaperOpensTheConfiguredPageForTheCurrentFolder() throws Exception {
        SingleFragmentActivity lessons = openFolder(home(), "Lessons");
        lessons.findViewById(R.id.download_view).performClick();
        AddFileOptionsDialog options = shown(page(lessons).getChildFragmentManager(), AddFileOptionsDialog.class);
        // The file option opens the paper-creation H5 page instead of a picker.
        options.getView().findViewById(CloudIds.file_option).performClick();
        Intent paper = AppRun.nextStarted();
        assertEquals("/pxx/h5page", pageRoute(paper));
        // The URL carries from=app and dir_id, the id of the folder the page was opened from, here
        // 1 for Lessons.
        assertEquals(server.baseUrl() + "files/create_paper_y.html?from=app&dir_id=1", pageArgs(paper).getString("url"));
        assertTrue(get(pageArgs(paper).getString("url")).startsWith("200 <html>"));
    }

    @Test
    public void theExplanationOpensAndTheHomeReloadsOnAnOrgChangeAndOnTheDrivesPush() throws Exception {
        SingleFragmentActivity home = home();
        // The explanation opens as an H5 page titled with the app's string, and its URL serves the
        // page's HTML.
        home.findViewById(CloudIds.driverExplain).performClick();
        Intent about = AppRun.nextStarted();
        assertEquals("/pxx/h5page", pageRoute(about));
        assertEquals(getString(R.string.driver_explain_title), pageArgs(about).getString("title"));
        assertEquals("200 <html><body><h1>Cloud drive</h1><p>Keep your courseware here.</p></body></html>",
                get(pageArgs(about).getString("url")));

        // The server's state changes behind the list; switching the org reloads it.
        server.command("cloud-trans School rules.docx 3 conversion failed");
        // Posting a new org id on the "org_id" channel makes the home page load its list again.
        com.jeremyliao.liveeventbus.LiveEventBus.get("org_id").post(2);
        // The reload is asynchronous, so the row is clicked again on each try until the new
        // failure message appears.
        assertTrue(AppRun.waitFor(() -> {
            row(home, "School rules.docx").performClick();
            return "conversion failed".equals(lastToast());
        }));

        // The transcoder's push (as the push routing posts it) reloads the list too.
        server.command("cloud-trans School rules.docx 2");
        // Clears activity starts left over from the earlier clicks, so only a start caused by the
        // click below is checked.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // earlier opens are not this one's
        }
        // A drive push with no payload is enough to make the list reload.
        com.velnovio.event.EventBusUtils.post(new com.velnovio.data_module.enitiy.CloudDrivePushData(null));
        // Once the reload brings the file's new state, a click on its row opens the PDF preview.
        assertTrue(AppRun.waitFor(() -> {
            row(home, "School rules.docx").performClick();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && "/cloud/CLOUD_PRE_VIEW_PDF".equals(pageRoute(next));
        }));
    }
}
