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

/** C4, C5, C9, C11, C12, C13 and the rest of C1: the cloud drive of a logged-in teacher. */
@RunWith(RobolectricTestRunner.class)
public class CloudMoreJobsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.server();
        logIn("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void logIn(String phone) throws Exception {
        String body = "{\"phone\":\"" + phone + "\",\"pwd\":\"e99a18c428cb38d5f260853678922e03\"}";
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "user/auth/login/pwd")
                .post(RequestBody.create(body, MediaType.get("application/json"))).build()).execute()) {
            JsonObject data = JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("data");
            UserLiveData.Companion.getInstance().setValue(new Gson().fromJson(data, UserInfo.class));
        }
    }

    /** The upload service's addresses, as a person sets them in the app's settings, and the module made afresh. */
    private void uploadSettings() throws Exception {
        SpStore store = SpStore.getInstance(RuntimeEnvironment.getApplication());
        store.putString("upload_caproxy_url", server.baseUrl() + "upload/credit");
        store.putString("upload_try_url", server.baseUrl() + "upload/try");
        store.putString("upload_uploader_url", server.baseUrl() + "upload/chunk");
        store.putString("upload_fetch_url", server.baseUrl() + "upload/fetch");
        store.putString("upload_fileservice_url", server.baseUrl() + "upload/file");
        java.lang.reflect.Field instance = com.jalnelia.aclass.log.UploadLogManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static SingleFragmentActivity openRoute(String route, Bundle args) throws Exception {
        SingleFragmentActivity.startFragmentWithArgs(RuntimeEnvironment.getApplication(), route, args);
        Intent next = AppRun.nextStarted();
        assertNotNull(next);
        return AppRun.open(next);
    }

    private static SingleFragmentActivity home() throws Exception {
        SingleFragmentActivity home = openRoute("/cloud/CLOUD_HOME", new Bundle());
        assertTrue(AppRun.waitFor(() -> !rowNames(home).isEmpty()));
        return home;
    }

    private static List<String> rowNames(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name_text);
            if (name == null) name = list.getChildAt(i).findViewById(R.id.file_name);
            if (name != null && name.getVisibility() == View.VISIBLE) names.add(name.getText().toString());
        }
        return names;
    }

    private static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        rowNames(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name_text);
            if (text == null) text = list.getChildAt(i).findViewById(R.id.file_name);
            if (text != null && name.contentEquals(text.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + rowNames(activity));
    }

    private static <T extends Fragment> T shown(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        Object[] found = new Object[1];
        AppRun.waitFor(() -> {
            manager.executePendingTransactions();
            for (Fragment f : manager.getFragments()) {
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static Fragment page(SingleFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Add -> file: picks the named file in the file picker the drive opens and hands the pick back. */
    private static void pickFile(SingleFragmentActivity home, String name) throws Exception {
        home.findViewById(R.id.download_view).performClick();
        AddFileOptionsDialog options = shown(page(home).getChildFragmentManager(), AddFileOptionsDialog.class);
        options.getView().findViewById(R.id.pick_file).performClick();
        Intent pickerIntent = AppRun.nextStarted();
        LFilePickerActivity picker = AppRun.open(pickerIntent);
        ListView list = findList(picker.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list, i, i);
                break;
            }
        }
        assertTrue(picker.isFinishing());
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

    private static File sdcardFile(String name, byte[] bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aPickedFileIsSentInRangedChunksThroughTheUploadModuleAndAppearsInTheFolder() throws Exception {
        uploadSettings();
        byte[] bytes = new byte[300_000];
        new Random(7).nextBytes(bytes);
        sdcardFile("Lesson plan.pdf", bytes);
        SingleFragmentActivity home = home();

        pickFile(home, "Lesson plan.pdf");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof UploadProgressDialog);
        assertTrue(AppRun.waitFor(() -> rowNames(home).contains("Lesson plan.pdf")));
        assertEquals(getString(R.string.upload_success), dialogText(progress, CloudIds.messageText));
        // 1 KiB first, then 256 KiB, then the rest: each answered with the range the server holds.
        assertEquals("1001/0/0_Lesson plan.pdf 300000/300000 stored", server.command("uploads"));
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(server.baseUrl() + "upload/file/1001/0/0_Lesson plan.pdf").build()).execute()) {
            assertArrayEquals(bytes, r.body().bytes());
        }
    }
}
