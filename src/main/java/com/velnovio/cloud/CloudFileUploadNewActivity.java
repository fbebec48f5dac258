package com.velnovio.cloud;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.velnovio.cloud.fragment.UploadProgressDialog;
import com.velnovio.data_module.enitiy.CloudDiverFile;
import com.velnovio.proxy.ServiceLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the files another app shares with this one ("Share to" / "Open with"). StartupActivity
 * forwards the share intent's extras here with read permission on the shared URIs; each shared
 * stream is copied into the cache and uploaded into the drive's root folder through
 * UploadProgressDialog. The screen closes when the dialog does.
 */
@Route(path = "/cloud/activityCloudFileUploadActivity")
public class CloudFileUploadNewActivity extends AppCompatActivity {

    private static final String TAG = "CloudFileUploadNewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> paths = new ArrayList<>();
        for (Uri uri : sharedUris(getIntent())) {
            String path = copyToCache(uri);
            if (path != null) {
                paths.add(path);
            }
        }
        if (paths.isEmpty()) {
            ServiceLocator.getShareLauncher().launchTextRes(this, CloudStrings.uploadFailed, 0);
            finish();
            return;
        }
        UploadProgressDialog dialog = UploadProgressDialog.create(this, CloudDiverFile.Companion.newRootDir(),
                success -> {
                    // A stored file shows in the drive's lists at once.
                    if (success) {
                        LiveEventBus.get("update_home_cloud").post(CloudDiverFile.TOP_DIR_ID);
                    }
                }, paths.toArray(new String[0]));
        dialog.setOnDismissListener(d -> finish());
        if (!dialog.isShowing()) {
            finish();
        }
    }

    /**
     * The URIs under EXTRA_STREAM (one or several); StartupActivity puts an opened file's data there.
     */
    private List<Uri> sharedUris(Intent intent) {
        List<Uri> uris = new ArrayList<>();
        Bundle extras = intent.getExtras();
        Object stream = extras == null ? null : extras.get(Intent.EXTRA_STREAM);
        if (stream instanceof Uri) {
            uris.add((Uri) stream);
        } else if (stream instanceof List) {
            for (Object o : (List<?>) stream) {
                if (o instanceof Uri) {
                    uris.add((Uri) o);
                }
            }
        }
        return uris;
    }

    /**
     * A file URI outside the app's data directory is used in place; any other stream is copied
     * into cache/share under its display name. Returns null when it cannot be read.
     */
    private String copyToCache(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            try {
                File file = new File(uri.getPath()).getCanonicalFile();
                File dataDir = new File(getApplicationInfo().dataDir).getCanonicalFile();
                if (file.getPath().startsWith(dataDir.getPath() + File.separator)) {
                    return null;
                }
                return file.getPath();
            } catch (Exception e) {
                ServiceLocator.getLogger().logError(TAG, "resolve " + uri + " failed: " + e);
                return null;
            }
        }
        String name = displayName(uri);
        File dir = new File(getCacheDir(), "share");
        dir.mkdirs();
        File target = new File(dir, name);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target.getPath();
        } catch (Exception e) {
            ServiceLocator.getLogger().logError(TAG, "copy " + uri + " failed: " + e);
            return null;
        }
    }

    private String displayName(Uri uri) {
        String name = null;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            ServiceLocator.getLogger().logError(TAG, "name of " + uri + " unknown: " + e);
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        return TextUtils.isEmpty(name) ? "shared_file" : new File(name).getName();
    }
}
