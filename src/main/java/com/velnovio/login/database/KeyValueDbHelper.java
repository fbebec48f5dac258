/*
 * Defines version 1 of the users table, with an integer _id and a text value column. The caller's
 * context is wrapped in ExternalDatabaseContext so the database file, named by
 * UserConstants.usersTable, is kept under files/DB.
 */
package com.velnovio.login.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnovio.login.utils.UserConstants;

// 用户信息帮助类
public class KeyValueDbHelper extends SQLiteOpenHelper {
    public KeyValueDbHelper(Context context) {
        super(new ExternalDatabaseContext(context), UserConstants.usersTable, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table users(_id integer, value text)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
