/*
 * Stores and reads JSON strings keyed by an integer login key in the users table, through a
 * KeyValueDbHelper whose file lives under files/DB. Each method opens a writable database, does
 * one insert, lookup or update, and closes it again, so no connection stays open between calls.
 * The database field only holds the most recent handle.
 */
package com.velnovio.login.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnovio.login.utils.UserConstants;

//数据架层，用于操作sqlite数据。
public class KeyValueDao {
    public KeyValueDao(Context context) {
        helper = new KeyValueDbHelper(context);
    }

    /**
     * 保存记住密码的用户信息
     */
    public long insertValue(int loginKey, String rememberJson) {
        database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The create statement in KeyValueDbHelper gives _id no uniqueness constraint, so
        // inserting the same loginKey twice stores two rows. Use updateValue to change an existing
        // entry.
        values.put("_id",loginKey);
        values.put("value", rememberJson);
        // 第三个参数表示如果插入的数据每一列的数据都为空的处理方法，我们传入null就行了
        long uid = database.insert(UserConstants.usersTable,
                null, values);
        database.close();
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return uid;
    }
    /**
     *  查询记住密码的用户信息
     */
    public String  queryValue(int loginKey) {
        // Every row is read and _id is compared in Java instead of filtering in the query. On an
        // empty table, isAfterLast is true at once and null is returned. With duplicate keys, the
        // first match in cursor order wins.
        database = helper.getWritableDatabase();
        Cursor cursor = database.query(UserConstants.usersTable, null,
                null, null, null, null, null);
        cursor.moveToFirst();
        String rememberJson = null;
        while (!cursor.isAfterLast()) {
            int key = cursor.getInt(cursor.getColumnIndex("_id"));
            if(loginKey == key){
                rememberJson = cursor.getString(cursor
                        .getColumnIndex("value"));
                break;
            }
            cursor.moveToNext();
        }
        cursor.close();
        if(database.isOpen()){
            database.close();
        }
        return rememberJson;
    }
    /**
     * 更新登录用户信息
     */
    public int updateValue(int loginKey, String rememberJson) {
        database = helper.getWritableDatabase();
        //需要更新的数据及更新条件
        ContentValues values = new ContentValues();
        values.put("_id",loginKey);
        values.put("value", rememberJson);
       // Rows are matched on _id as text, so 7 becomes "7". The return value is the number of rows
       // changed, which is 0 when no row has that key, because update never inserts.
       int row = database.update(UserConstants.usersTable, values, "_id=?", new String[]{loginKey+""});
        database.close();
        return row;
    }

    private KeyValueDbHelper helper;
    private SQLiteDatabase database;


}
