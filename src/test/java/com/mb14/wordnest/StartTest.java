/*
 * Robolectric tests of the first and later launches. TestApp.launch runs the splash flow and
 * returns the intent of the activity it opened. The tests then open the dictionary copy in the
 * app's external files directory to check its indexes, stored version and contents.
 */
package com.mb14.wordnest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mb14.wordnest.data.DictionaryHelper;
import com.mb14.wordnest.data.WordStore;
import com.mb14.wordnest.nest.WordNestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SQLiteDatabase copiedDictionary() {
        // Opened read-write so the tests can plant rows and lower the stored version.
        File file = new File(context.getExternalFilesDir(null), "wordnest/dictionary.db");
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private static long count(SQLiteDatabase database, String sql) {
        Cursor cursor = database.rawQuery(sql, null);
        // Reads the first column of the first row, so sql must return a single value, such as
        // count(*).
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        return count;
    }

    @Test
    public void firstLaunchCopiesTheDictionaryStartsTheBubbleAndOpensSettings() {
        Intent opened = TestApp.launch();

        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(WordNestService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                        .getComponent().getClassName());
        SQLiteDatabase database = copiedDictionary();
        // The stored hoverdict version is the value later launches compare with getVersionCode to
        // decide whether to copy again.
        assertEquals(5, count(database, "select count(*) from sqlite_master where type = 'index'"));
        assertEquals(DictionaryHelper.getVersionCode(),
                count(database, "select version from hoverdict"));
        database.close();

        Cursor words = WordStore.searchWords("cat");
        words.moveToFirst();
        assertEquals("cat", words.getString(1));
        words.close();
    }

    @Test
    public void laterLaunchKeepsACurrentCopyAndReplacesAnOldOne() {
        TestApp.launch();
        SQLiteDatabase database = copiedDictionary();
        // A planted row marks this copy: a later launch that keeps the copy also keeps the row.
        database.execSQL("insert into words values (100, 'zebra')");
        database.close();

        assertEquals(MainActivity.class.getName(), TestApp.launch().getComponent().getClassName());
        database = copiedDictionary();
        assertEquals(1, count(database, "select count(*) from words where word = 'zebra'"));
        // Lowering the stored version by one makes it differ from getVersionCode, so the next
        // launch copies the asset again and the planted zebra row is gone.
        database.execSQL("update hoverdict set version = version - 1");
        database.close();

        TestApp.launch();
        database = copiedDictionary();
        assertEquals(0, count(database, "select count(*) from words where word = 'zebra'"));
        database.close();
    }
}
