/*
 * Creates the SQLite database "pellemex.db" at version 1, in the location that ExternalDbContext
 * chooses. It holds one table of positions keyed by a text id.
 */
package com.jalnelia.aclass.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    /* 数据表相关 */
    private final String dropTableSql;

    public DbHelper(Context context) {
        // Wrapping the context makes SQLiteOpenHelper open "pellemex.db" at the path chosen by
        // ExternalDbContext.
        super(new ExternalDbContext(context), "pellemex.db", null, 1);
        dropTableSql = "drop table if exists %s";
    }

    /**
     * _id is the primary key, so a plain insert with an id that already exists is rejected rather
     * than stored twice.
     */
    private void createTable(SQLiteDatabase db) {
        // 课程位置表
        db.execSQL("create table t_cw_atomic_id(_id text primary key, last_pos integer, start_pos integer, limit_pos integer)");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
