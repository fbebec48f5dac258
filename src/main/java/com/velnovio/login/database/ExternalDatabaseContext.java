/*
 * Moves SQLite database files into a DB folder under the app's internal files directory instead of
 * the default databases folder. getDatabasePath builds that path and creates the folder and an
 * empty file when they are missing. openOrCreateDatabase opens the database at that path, so any
 * SQLiteOpenHelper built with this wrapper stores its file there.
 */
package com.velnovio.login.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;

/**
 * @desc 将数据库文件放到应用 files/DB 目录下的 Context 包装
 */
public class ExternalDatabaseContext extends ContextWrapper {
    public ExternalDatabaseContext(Context base) {
        super(base);
    }

    /**
     * The result is filesDir/DB/name, so "users" gives ".../files/DB/users". It returns null only
     * when the file did not exist and createNewFile returned false or threw, so callers get null
     * rather than an exception.
     */
    @Override
    public File getDatabasePath(String name) {
        String fullPath = getApplicationContext().getFilesDir()
                .getAbsolutePath() + "/DB";
        File dirs = new File(fullPath);
        if (!dirs.exists()) {
            // The result of mkdirs is not checked. If the folder cannot be made, createNewFile
            // below throws IOException, which is caught, and the method returns null.
            dirs.mkdirs();
        }

        boolean isFileCreateSuccess = false;
        File dbFile = new File(fullPath + "/" + name);
        if (!dbFile.exists()) {
            try {
                isFileCreateSuccess = dbFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            isFileCreateSuccess = true;
        }

        if (isFileCreateSuccess) {
            return dbFile;
        } else {
            return null;
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        // The mode, factory and errorHandler arguments are not used: a null cursor factory is
        // passed, and the file location comes from getDatabasePath above.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

}
