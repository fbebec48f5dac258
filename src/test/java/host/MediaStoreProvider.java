/*
 * Serves media queries and file opens from the external Pictures folder. Each query lists the
 * folder again, loads one row per image into a new in-memory SQLite table, and runs the caller's
 * selection, arguments, sort order and limit over it as SQL. _id is a picture's 1-based place in
 * the oldest-first order, so openFile finds it again by listing the folder the same way. Tests
 * call register() so the content resolver routes the media authority here; writes change nothing.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The device's media store (authority "media"): it lists the pictures in the device's Pictures folder, as the system's
 * scanner would (images only, oldest first, each with its _id, _data, mime_type, media_type, width, height, _size,
 * bucket and date_added), answers a query's SQL selection, sort order and limit over them (no thumbnails are kept),
 * and opens a picture by its content address (…/images/media/id, …/file/id).
 */
public class MediaStoreProvider extends ContentProvider {

    /** Registers the device's media store for this run's content resolver. */
    public static void register() {
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
    }

    private static List<File> pictures() {
        // listFiles returns null when the folder doesn't exist, which counts as no pictures.
        File[] files = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).listFiles();
        List<File> pictures = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            // The type is guessed from the file name alone: an unknown extension is skipped,
            // whatever the file holds.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            if (type != null && type.startsWith("image/")) pictures.add(file);
        }
        // Ties in modification time are broken by name, so ids stay the same from call to call
        // while the files don't change.
        pictures.sort(Comparator.comparing(File::lastModified).thenComparing(File::getName));
        return pictures;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        // A null Bundle becomes empty, so every SQL part reads as null and the query runs
        // unfiltered.
        if (args == null) args = Bundle.EMPTY;
        return select(uri, projection, args.getString(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(android.content.ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                args.getString(android.content.ContentResolver.QUERY_ARG_SQL_SORT_ORDER),
                args.getString(android.content.ContentResolver.QUERY_ARG_SQL_LIMIT));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The older query form has no limit.
        return select(uri, projection, selection, selectionArgs, sortOrder, null);
    }

    private Cursor select(Uri uri, String[] projection, String selection, String[] args, String sortOrder, String limit) {
        // the pictures' table (of all files, of images); no thumbnails are kept
        if (!uri.getPath().matches("/external/(file|images/media)")) return null;
        // create(null) makes an in-memory database, built new for each query from the folder as it
        // is at that moment.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, media_type INTEGER, width INTEGER,"
                + " height INTEGER, duration INTEGER, _size INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
                + " _display_name TEXT, date_added INTEGER, orientation INTEGER)");
        List<File> pictures = pictures();
        for (int i = 0; i < pictures.size(); i++) {
            File file = pictures.get(i);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // Only the size is read; the decoded bitmap is never kept.
            BitmapFactory.decodeFile(file.getPath(), bounds);
            ContentValues row = new ContentValues();
            // _id follows list order: the oldest picture is 1, which matches openFile's id - 1
            // index.
            row.put("_id", i + 1);
            row.put("_data", file.getAbsolutePath());
            row.put("mime_type", URLConnection.guessContentTypeFromName(file.getName()));
            row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            row.put("width", bounds.outWidth);
            row.put("height", bounds.outHeight);
            row.put("duration", 0);
            row.put("_size", file.length());
            // The lower-cased parent path's String hash, so every picture in the folder shares one
            // bucket.
            row.put("bucket_id", file.getParent().toLowerCase().hashCode());
            row.put("bucket_display_name", file.getParentFile().getName());
            row.put("_display_name", file.getName());
            // lastModified is in milliseconds; date_added is kept in seconds.
            row.put("date_added", file.lastModified() / 1000);
            row.put("orientation", 0);
            db.insert("files", null, row);
        }
        // as the system's media store builds it: the selection in brackets (a caller may close them to group)
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM files"
                + (selection == null || selection.isEmpty() ? "" : " WHERE (" + selection + ")")
                + (sortOrder == null ? "" : " ORDER BY " + sortOrder) + (limit == null ? "" : " LIMIT " + limit);
        // Example: selection "media_type=?" with args ["1"], sort "date_added DESC" and limit "10"
        // runs SELECT * FROM files WHERE (media_type=?) ORDER BY date_added DESC LIMIT 10, with ?
        // bound from args.
        return db.rawQuery(sql, args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> pictures = pictures();
        // The id is the last path segment; ids are positions, so a picture added or removed
        // between query and open makes the same id name another file, and ids outside 1..count
        // throw.
        int id = (int) ContentUris.parseId(uri);
        if (id < 1 || id > pictures.size()) throw new FileNotFoundException(uri.toString());
        // Always opened read-only, whatever mode was asked for.
        return ParcelFileDescriptor.open(pictures.get(id - 1), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; every call reads the folder afresh.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert, delete and update change nothing: insert returns null and the others report 0
        // rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
