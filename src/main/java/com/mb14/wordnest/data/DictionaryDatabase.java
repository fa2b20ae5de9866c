/*
 * Read-only queries over a prebuilt SQLite dictionary file with the tables words, dict and
 * definitions. searchWords gives prefix matches for a word list. getWord returns a single word.
 * getDefinitionText and getDefinitionHtml render every definition of one word, grouped by part of
 * speech, each followed by the other words that share it as synonyms. The inner helper only opens
 * the file and never creates a schema, so DictionaryCopyTask must have put it in place first.
 * Every returned Cursor is owned and closed by the caller.
 */
package com.mb14.wordnest.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DictionaryDatabase {

    /**
     * Opens the database under the app's external files directory and is released by close().
     */
    private DictionaryOpenHelper helper;

    public DictionaryDatabase(Context context) {
        helper = new DictionaryOpenHelper(context);
    }

    /**
     * Prefix search using LIKE word + "%", sorted by word and capped at 100 rows, with id aliased
     * to _id. With no match, one trimmed retry is made: "cats" retries as "cat%", and "walked"
     * retries as "walk%". The "s" test wins over "ed", and a failed retry returns its empty
     * cursor. An empty word becomes "%", which matches every row up to the limit.
     */
    public Cursor searchWords(String word) {
        Cursor cursor;
        SQLiteDatabase database = helper.getReadableDatabase();

        cursor = database.rawQuery(
                "select id as _id,word from words where word like ? order by word limit 100",
                new String[]{word + "%"});

        // no match: retry without a plural or past tense suffix
        if (cursor.getCount() <= 0) {
            if (word.endsWith("s")) {
                // The empty first cursor is closed before the variable is overwritten, so it is
                // not leaked.
                cursor.close();
                cursor = database.rawQuery(
                        "select id as _id,word from words where word like ? order by word limit 100",
                        new String[]{word.substring(0, word.length() - 1) + "%"});
            } else if (word.endsWith("ed")) {
                cursor.close();
                cursor = database.rawQuery(
                        "select id as _id,word from words where word like ? order by word limit 100",
                        new String[]{word.substring(0, word.length() - 2) + "%"});
            }
        }
        return cursor;
    }

    /**
     * Looks up the word text for a words.id by reading column 0 of the first row.
     */
    public String getWord(int id) {
        SQLiteDatabase database = helper.getReadableDatabase();

        database.beginTransaction();
        Cursor cursor = database.rawQuery(
                "Select word from words where id = ?", new String[]{String.valueOf(id)});

        database.setTransactionSuccessful();
        database.endTransaction();

        cursor.moveToFirst();

        String str = cursor.getString(0);


        cursor.close();
        return str;
    }

    public void close() {
        helper.close();
    }

    /**
     * Iterates the word's definitions ordered by type code, so groups come out as a, n, r, v. A
     * header is written only the first time each type appears, and the 1-based index keeps
     * counting across groups. Example: rows a, n, n give "adjective:\n1. …", then "noun:\n2. …"
     * and "3. …". A type other than n, v, a or r gets a number but no header.
     */
    public String getDefinitionText(int id) {
        SQLiteDatabase database = helper.getReadableDatabase();
        String def = "";
        StringBuilder builder = new StringBuilder();
        database.beginTransaction();
        // Flags in the order noun, verb, adjective, adverb, so each header is emitted at most
        // once.
        boolean marker[] = {false, false, false, false};
        int index = 1;
        String key;

        Cursor c = database.rawQuery(
                "Select type,definition,definition_id from dict,definitions"
                        + " where word_id = ? and id = definition_id " + "order by type",
                new String[]{String.valueOf(id)});

        String partStr;
        while (c.moveToNext()) {
            partStr = c.getString(0);
            switch (partStr) {
                case "n":
                    if (!marker[0]) {
                        marker[0] = true;
                        builder.append("noun:\n");
                    }
                    break;

                case "v":
                    if (!marker[1]) {
                        marker[1] = true;
                        builder.append("verb:\n");
                    }
                    break;

                case "a":
                    if (!marker[2]) {
                        marker[2] = true;
                        builder.append("adjective:\n");
                    }
                    break;

                case "r":
                    if (!marker[3]) {
                        marker[3] = true;
                        builder.append("adverb:\n");
                    }
                    break;
            }

            builder.append(index + ". ");
            index += 1;

            key = c.getString(1);
            builder.append(key);

            // Other words linked to the same definition_id, excluding this word, joined by ", ".
            // group_concat always returns one row, with NULL when no other word shares the
            // definition, hence the null check below.
            Cursor c2 = database.rawQuery(
                    "Select distinct group_concat(word, ', ') from words,dict where definition_id "
                            + "= ? and word_id = id and word_id != ?",
                    new String[]{c.getString(2), String.valueOf(id)});

            c2.moveToFirst();
            if (c2.getString(0) != null) {
                builder.append("synonyms:");
                builder.append(c2.getString(0));
                builder.append("\n");
            }
            // A blank line separates each numbered entry from the next.
            builder.append("\n");
            c2.close();
        }

        database.setTransactionSuccessful();
        database.endTransaction();

        def = builder.toString();

        c.close();

        return def;
    }

    public String getDefinitionHtml(int id) {

        SQLiteDatabase database = helper.getReadableDatabase();
        String def = "";
        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        builder.append("<head><style type=\"text/css\">@font-face {" +
                "font-family: MyFont;" +
                "src: url(\"fonts/museo-sans-500.ttf\")" +
                "}" +
                "body {" +
                "font-family:MyFont;" +
                "}" +
                "</style></head>");
        builder.append("<body>");
        database.beginTransaction();
        boolean marker[] = {false, false, false, false};
        String key;

        Cursor c = database.rawQuery(
                "Select type,definition,definition_id from dict,definitions"
                        + " where word_id = ? and id = definition_id " + "order by type",
                new String[]{String.valueOf(id)});

        String partStr;
        // False until the first header is written. After that, every new header first closes the
        // previous group's <ol>.
        boolean definitionOpen = false;
        while (c.moveToNext()) {
            partStr = c.getString(0);
            switch (partStr) {
                case "n":
                    if (!marker[0]) {
                        if (!definitionOpen) {
                            definitionOpen = true;
                        } else {
                            builder.append("</ol>");
                        }
                        marker[0] = true;
                        builder.append("<h3 style=\"color:#FFA726\">noun:</h3><hr/><ol>");
                    }
                    break;

                case "v":
                    if (!marker[1]) {
                        if (!definitionOpen) {
                            definitionOpen = true;
                        } else {
                            builder.append("</ol>");
                        }
                        marker[1] = true;
                        builder.append("<h3 style=\"color:#FFA726\">verb:</h3><hr/><ol>");
                    }
                    break;

                case "a":
                    if (!marker[2]) {
                        if (!definitionOpen) {
                            definitionOpen = true;
                        } else {
                            builder.append("</ol>");
                        }
                        marker[2] = true;
                        builder.append("<h3 style=\"color:#FFA726\">adjective:</h3><hr/><ol>");
                    }
                    break;

                case "r":
                    if (!marker[3]) {
                        if (!definitionOpen) {
                            definitionOpen = true;
                        } else {
                            builder.append("</ol>");
                        }
                        marker[3] = true;
                        builder.append("<h3 style=\"color:#FFA726\">adverb:</h3><hr/><ol>");
                    }
                    break;
            }

            builder.append("<li>");

            // parts starting with a space and containing quotes are usage examples
            key = c.getString(1);
            // Example: "to move fast; \"he ran home\"" splits into "to move fast", which is
            // bolded, and " \"he ran home\"", which is italicised green.
            String[] parts = key.split(";");
            for (String d : parts) {
                if (d.startsWith(" ") && d.contains("\"")) {
                    d = "<i style=\"color:#689F38\">" + d + "</i>";
                } else {
                    d = "<b>" + d + "</b>";
                }
                builder.append(d).append("<br>");
            }

            Cursor synonyms = database.rawQuery(
                    "Select distinct group_concat(word, ', ') from words,dict where definition_id "
                            + "= ? and word_id = id and word_id != ?",
                    new String[]{c.getString(2), String.valueOf(id)});

            // Same synonym lookup as in getDefinitionText, shown in blue before the closing
            // <br></li>.
            synonyms.moveToFirst();
            if (synonyms.getString(0) != null) {
                builder.append("<span style=\"color:#1976D2\" >synonyms:</span> ");
                builder.append(synonyms.getString(0));
                builder.append("<br>");
            }
            builder.append("<br></li>");
            synonyms.close();
        }

        database.setTransactionSuccessful();
        database.endTransaction();
        builder.append("</body></html>");
        def = builder.toString();

        c.close();

        return def;
    }

    /**
     * Schema version 1, at the path <external files dir>/wordnest/dictionary.db, the same file
     * that DictionaryCopyTask writes.
     */
    class DictionaryOpenHelper extends SQLiteOpenHelper {

        DictionaryOpenHelper(Context context) {
            super(context, context.getExternalFilesDir(null) + File.separator + "wordnest" +
                            File.separator + "dictionary.db",
                    null, 1);
        }

        /**
         * Left empty because the tables arrive with the copied file rather than being created
         * here.
         */
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVer, int newVer) {
        }
    }
}
