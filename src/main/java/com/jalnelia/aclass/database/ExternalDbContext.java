/*
 * Wraps a Context to change where SQLiteOpenHelper finds and opens its database. The file goes in
 * a "DB" folder under the app's private files directory. Both the folder and an empty database
 * file are created up front if they are missing.
 */
package com.jalnelia.aclass.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

public class ExternalDbContext extends android.content.ContextWrapper {

    public ExternalDbContext(Context context) {
        super(context);
    }

    /**
     * 获得数据库路径，如果不存在，则创建对象
     */
    @Override
    public File getDatabasePath(String name) {
        // The path used is internal, so the database does not depend on external storage
        // being mounted.
        {
            // 应用私有文件目录下的 DB 目录
            String dbDir = getApplicationContext().getFilesDir()
                    .getAbsolutePath() + "/DB";
            // Example: for name "pellemex.db" the path is the files directory + "/DB/pellemex.db".
            String dbPath = dbDir + "/" + name;// 数据库路径
            // 判断目录是否存在，不存在则创建该目录
            File dirFile = new File(dbDir);
            if (!dirFile.exists())
                dirFile.mkdirs();
            // 数据库文件是否创建成功
            boolean isFileCreateSuccess = false;
            // 判断文件是否存在，不存在则创建该文件
            File dbFile = new File(dbPath);
            // A file that already exists counts as success and is left untouched. If createNewFile
            // returns false or throws, the method returns null.
            if (!dbFile.exists()) {
                try {
                    isFileCreateSuccess = dbFile.createNewFile();// 创建文件
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else
                isFileCreateSuccess = true;
            // 返回数据库文件对象
            if (isFileCreateSuccess)
                return dbFile;
            else
                return null;
        }
    }

    /**
     * 打开 getDatabasePath 返回的数据库文件，mode、factory 和 errorHandler 不使用。
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // The static SQLiteDatabase call opens the file from getDatabasePath and, on first open,
        // initialises the empty file as a database.
        return SQLiteDatabase
                .openOrCreateDatabase(getDatabasePath(name), null);
    }

}
