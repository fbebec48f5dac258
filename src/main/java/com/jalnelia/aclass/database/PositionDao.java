/*
 * Reads and writes per-user position records in t_cw_atomic_id, each keyed by a course id joined
 * with a uid. Every method opens the database through DbHelper, runs one query or change, and
 * closes the connection before returning. Lookups take the uid from CourseSession.getMyUid(),
 * while insert and update use the uid stored in the given AtomicIdInfo.
 */
package com.jalnelia.aclass.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnelia.aclass.CourseSession;
import com.common.entity.AtomicIdInfo;

public class PositionDao {

    private DbHelper helper;
    /**
     * Reassigned by every method and closed before it returns, so it holds no open connection
     * between calls.
     */
    private SQLiteDatabase db;
    private String tableName;

    public PositionDao(Context context) {
        helper = new DbHelper(context);
        tableName = "t_cw_atomic_id";
    }

    /**
     * Example: echo "c1" with uid "42" gives the row id "c1_42".
     */
    private String buildRowId(String echo, String uid) {
        return echo + "_" + uid;
    }

    /**
     * 插入一个课程
     *
     * @param info 课程对象
     */
    public long insertPosition(AtomicIdInfo info) {
        db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_id", buildRowId(info.getCwId(), info.getUid()));
        cv.put("start_pos", info.getStartPos());
        cv.put("limit_pos", info.getLimitPos());
        cv.put("last_pos", info.getLastPos());
        // insert returns the new row id, or -1 when the row is rejected, for example when the _id
        // already exists.
        long result = db.insert(tableName, null, cv);
        if (db.isOpen()) {
            db.close();
        }
        return result;

    }

    public boolean exists(String echo) {
        String rowId = buildRowId(echo, "" + CourseSession.getMyUid());
        db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, null, "_id=?", new String[]{
                rowId
        }, null, null, null);
        boolean result = false;
        if (cursor != null) {
            // moveToNext is true only when at least one row matches the id.
            result = cursor.moveToNext();
            cursor.close();
        }
        if (db.isOpen()) {
            db.close();
        }
        return result;
    }

    /**
     * 查找课程指定偏移坐标范围
     *
     * @param echo 原子课程ID
     */
    public AtomicIdInfo findPosition(String echo) {
        String rowId = buildRowId(echo, "" + CourseSession.getMyUid());
        db = helper.getReadableDatabase();
        Cursor cursor = db.query(tableName, null, "_id=?", new String[]{
                rowId
        }, null, null, null);
        AtomicIdInfo info = null;
        if (cursor != null && cursor.moveToFirst()) {
            // The zeros are placeholders; the three position columns of the matched row overwrite
            // them.
            info = new AtomicIdInfo(echo, CourseSession.getMyUid(), 0, 0, 0);
            info.setStartPos(cursor.getInt(cursor.getColumnIndex("start_pos")));
            info.setLimitPos(cursor.getInt(cursor.getColumnIndex("limit_pos")));
            info.setLastPos(cursor.getInt(cursor.getColumnIndex("last_pos")));
        }
        if (cursor != null) {
            cursor.close();
        }
        if (db.isOpen()) {
            db.close();
        }
        return info;
    }

    /**
     * 更改指定课程的位置记录
     *
     * @param info 课程位置
     * @return 更新的行数
     */
    public int updatePosition(AtomicIdInfo info) {
        db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_id", buildRowId(info.getCwId(), info.getUid()));
        cv.put("start_pos", info.getStartPos());
        cv.put("limit_pos", info.getLimitPos());
        cv.put("last_pos", info.getLastPos());
        // Returns the number of matched rows, 0 when no row has this id; no row is inserted in
        // that case.
        int result = db.update(tableName, cv, "_id=?", new String[]{
                buildRowId(info.getCwId(), info.getUid())
        });
        if (db.isOpen()) {
            db.close();
        }
        return result;
    }

}
