/*
 * Keeps upload resume state in one SQLite table keyed by file path; rows are read back as
 * ResumeRecord objects and written one at a time. All methods lock the same instance. Until init
 * succeeds, and again after close, the read and write calls do nothing or return an empty list.
 */
package com.jalnelia.upload.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Resume store of the upload SDK: one row per queued file, so unfinished uploads go on after a
 * restart. Also holds the SDK version sent with every chunk.
 */
public class UploadDB {
    public static final int MAJOR_VER = 1;
    public static final int MINOR_VER = 0;
    public static final int REVIS_VER = 0;

    /**
     * Database file name and schema version passed to the open helper.
     */
    private static final String DB_NAME = "upload_resume.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "resume";

    private final Context context;
    private SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    /**
     * One queued file: its path, metadata headers (JSON), md5, size, the session it is sent in
     * and how far it got; curr_dura/next_dura are the worker's 100 ms ticks until the next try.
     */
    public class ResumeRecord {
        /**
         * The defaults are empty strings and an empty JSON object, the same values queryResumes
         * puts in for null text columns.
         */
        public String file_path = "";
        public String ext_headers_json = "{}";
        public String md5 = "";
        public String url = "";
        public String token = "";
        public String session_id = "";
        public int file_size;
        public int offset;
        /**
         * These are not stored in the table, so records read back always start at the default of
         * 20 ticks.
         */
        public int curr_dura = 20;
        public int next_dura = 20;
        public boolean recv_resp;
    }

    public UploadDB(Context context) {
        this.context = context;
    }

    /**
     * Returns true at once when the database is already open. Any failure creating or opening the
     * file is caught: db is left null and the method returns false, so later calls stay no-ops.
     */
    public synchronized boolean init() {
        try {
            if (db != null && db.isOpen()) {
                return true;
            }
            // The table is made when the database file is first created.
            helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase database) {
                    database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (file_path TEXT PRIMARY KEY,"
                            + " ext_headers_json TEXT, md5 TEXT, url TEXT, token TEXT, session_id TEXT,"
                            + " file_size INTEGER, offset INTEGER, recv_resp INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                }
            };
            db = helper.getWritableDatabase();
            return true;
        } catch (Exception e) {
            db = null;
            return false;
        }
    }

    /**
     * Returns every row in no set order; an unopened database gives an empty list rather than
     * null.
     */
    public synchronized List<ResumeRecord> queryResumes() {
        List<ResumeRecord> records = new ArrayList<>();
        if (db == null) {
            return records;
        }
        try (Cursor c = db.query(TABLE, null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                // ResumeRecord is an inner class, so records can only be built through an UploadDB
                // instance such as this one.
                ResumeRecord r = new ResumeRecord();
                r.file_path = c.getString(c.getColumnIndexOrThrow("file_path"));
                r.ext_headers_json = nonNull(c.getString(c.getColumnIndexOrThrow("ext_headers_json")));
                r.md5 = nonNull(c.getString(c.getColumnIndexOrThrow("md5")));
                r.url = nonNull(c.getString(c.getColumnIndexOrThrow("url")));
                r.token = nonNull(c.getString(c.getColumnIndexOrThrow("token")));
                r.session_id = nonNull(c.getString(c.getColumnIndexOrThrow("session_id")));
                r.file_size = c.getInt(c.getColumnIndexOrThrow("file_size"));
                r.offset = c.getInt(c.getColumnIndexOrThrow("offset"));
                r.recv_resp = c.getInt(c.getColumnIndexOrThrow("recv_resp")) != 0;
                records.add(r);
            }
        }
        return records;
    }

    /**
     * file_path is the primary key, so CONFLICT_REPLACE replaces any existing row for the same
     * path as a whole. For example, saving a path a second time with offset 4096 leaves one row
     * holding 4096.
     */
    public synchronized void upsertResume(ResumeRecord record) {
        if (db == null || record == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("file_path", record.file_path);
        values.put("ext_headers_json", record.ext_headers_json);
        values.put("md5", record.md5);
        values.put("url", record.url);
        values.put("token", record.token);
        values.put("session_id", record.session_id);
        values.put("file_size", record.file_size);
        values.put("offset", record.offset);
        values.put("recv_resp", record.recv_resp ? 1 : 0);
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the row for one exact path; a null path or a closed database does nothing.
     */
    public synchronized void deleteResume(String path) {
        if (db == null || path == null) {
            return;
        }
        db.delete(TABLE, "file_path = ?", new String[]{path});
    }

    /**
     * Closing through the helper and clearing both fields lets a later init open the database
     * afresh.
     */
    public synchronized void close() {
        if (helper != null) {
            helper.close();
        }
        db = null;
        helper = null;
    }

    /**
     * Turns null column values into empty strings so the string fields never hold null.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
