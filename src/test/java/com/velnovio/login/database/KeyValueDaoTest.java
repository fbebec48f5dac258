/*
 * Checks that KeyValueDao stores a JSON string under an integer key, reads it back and updates it
 * in place, running on a plain Application so that no app start-up code runs.
 */
package com.velnovio.login.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/** The saved login (auto-login at start reads it back by server type). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyValueDaoTest {

    @Test
    public void savedUserIsReadBackByItsKeyAndUpdatedInPlace() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        KeyValueDao dao = new KeyValueDao(RuntimeEnvironment.getApplication());
        dao.insertValue(1, "{\"phone\":\"13800000001\"}");
        dao.insertValue(2, "{\"phone\":\"13800000002\"}");

        assertEquals("{\"phone\":\"13800000001\"}", dao.queryValue(1));
        // updateValue returns the number of rows changed: 1 for an existing key, 0 for the missing
        // key 3.
        assertEquals(1, dao.updateValue(1, "{\"phone\":\"13800000009\"}"));
        assertEquals("{\"phone\":\"13800000009\"}", dao.queryValue(1));
        // Updating key 1 leaves the row for key 2 untouched, and a key that was never inserted
        // reads back as null.
        assertEquals("{\"phone\":\"13800000002\"}", dao.queryValue(2));
        assertNull(dao.queryValue(3));
        assertEquals(0, dao.updateValue(3, "{}"));
    }

    /** The database lies in the app's own files, so a device without mounted external storage keeps the login too. */
    @Test
    public void savedUserIsKeptWithoutMountedExternalStorage() {
        // Insert and read still work with the storage state set to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        KeyValueDao dao = new KeyValueDao(RuntimeEnvironment.getApplication());
        dao.insertValue(2, "{\"phone\":\"13800000002\"}");
        assertEquals("{\"phone\":\"13800000002\"}", dao.queryValue(2));
    }
}
