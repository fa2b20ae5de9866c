/*
 * Stores the user's favorites and recent-lookup history in a local SQLite file, "user_dict.db".
 * Both tables are keyed by the dictionary's word id but carry no uniqueness constraint, so
 * addFavorite and saveHistory check for an existing row before inserting. History is capped at 100
 * rows and ordered by a text timestamp. Returned cursors belong to the caller, while the write
 * methods close the database handle themselves.
 */
package com.mb14.wordnest.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserDataDatabase {

    private UserDataOpenHelper helper;

    public UserDataDatabase(Context context) {
        helper = new UserDataOpenHelper(context);
    }

    /**
     * Uses year-first, fixed-width fields so that "order by time_stamp" on this text follows time
     * order.
     */
    private String currentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Prefix match over history, newest first. An empty prefix returns all entries.
     */
    public Cursor searchHistory(String word) {
        SQLiteDatabase database = helper.getReadableDatabase();
        if (database == null) return null;

        Cursor cursor = database.rawQuery(
                "select id as _id,word from history where word like ? order by time_stamp desc",
                new String[]{word + "%"});
        return cursor;
    }

    public void close() {
        helper.close();
    }

    public void removeFavorite(int id) {
        if (isFavorite(id)) {
            SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
            if (sqLiteDatabase != null) {
                sqLiteDatabase.delete("favorites", "id=?", new String[]{String.valueOf(id)});
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * The isFavorite check is the only guard against duplicate rows for the same id.
     */
    public void addFavorite(int id, String word) {
        if (!isFavorite(id)) {
            SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
            if (sqLiteDatabase != null) {
                ContentValues values = new ContentValues();
                values.put("id", id);
                values.put("word", word);
                sqLiteDatabase.insert("favorites", null, values);
                sqLiteDatabase.close();
            }
        }
    }

    public Cursor getFavorites() {
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        Cursor cursor;
        if (sqLiteDatabase != null) {
            cursor =
                    sqLiteDatabase.rawQuery("select id as _id,word from favorites order by word",
                            null);
        } else {
            return null;
        }
        return cursor;
    }

    public Cursor searchFavorites(String word) {
        SQLiteDatabase database = helper.getReadableDatabase();
        if (database == null) return null;

        Cursor cursor = database.rawQuery(
                "select id as _id,word from favorites where word like ? order by word",
                new String[]{word + "%"});
        return cursor;
    }

    /**
     * If the id is already present, only its timestamp is refreshed, which moves it to the top of
     * getHistory. Otherwise the id is inserted when there are fewer than 100 rows. When the table
     * already holds 100 rows, the oldest row is rewritten with the new id, word and timestamp, so
     * the count stays at 100.
     */
    public void saveHistory(int id, String word) {
        SQLiteDatabase database = helper.getWritableDatabase();
        Cursor cursor;
        cursor = database.rawQuery("Select * from history where id = ?",
                new String[]{String.valueOf(id)});
        ContentValues cv = new ContentValues();
        cv.put("time_stamp", currentTimestamp());
        if (cursor.getCount() > 0) {
            cursor.close();
            database.update("history", cv, "id=?", new String[]{String.valueOf(id)});
            cursor.close();
            database.close();
        } else {
            cursor = database.rawQuery("Select * from history", null);

            cv.put("id", id);
            cv.put("word", word);
            // history is full: overwrite the oldest entry
            if (cursor.getCount() >= 100) {
                cursor.close();
                // Ascending order with limit 1 selects the oldest entry.
                cursor = database.rawQuery(
                        "Select id from history order by time_stamp limit 1", null);

                cursor.moveToFirst();
                database.update("history", cv, "id=?", new String[]{String.valueOf(cursor
                        .getInt(0))});
            } else {
                database.insert("history", null, cv);
            }
            cursor.close();
            database.close();
        }
    }

    /**
     * True when at least one favorites row has this id.
     */
    public boolean isFavorite(int id) {
        boolean isFav = false;
        Cursor cursor = helper.getReadableDatabase()
                .rawQuery("Select * from favorites where id = ?",
                        new String[]{String.valueOf(id)});
        if (cursor.getCount() > 0) {
            cursor.close();
            isFav = true;
        } else {
            cursor.close();
        }
        return isFav;
    }

    /**
     * Returns the full history newest first, or null when no database could be opened.
     */
    public Cursor getHistory() {
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        Cursor cursor = null;
        if (sqLiteDatabase != null) {
            cursor =
                    sqLiteDatabase
                            .rawQuery(
                                    "select id as _id,word from history order by time_stamp desc",
                                    null);
        }
        return cursor;
    }

    public void clearHistory() {
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        sqLiteDatabase.delete("history", null, null);
        sqLiteDatabase.close();
    }

    class UserDataOpenHelper extends SQLiteOpenHelper {

        UserDataOpenHelper(Context context) {
            super(context, "user_dict.db", null, 1);
        }

        /**
         * Both tables are created without keys. Uniqueness depends on the checks made before
         * inserting.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL("create table favorites (id integer, word text)");
            sqLiteDatabase.execSQL("create table history " +
                    "(id integer, word text,time_stamp datetime)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        }
    }
}
