/*
 * Static wrapper over one private SharedPreferences file. The preferences object and a single
 * Editor are created lazily from the first Context passed and reused afterwards, so later context
 * arguments are ignored. Each put writes one value and calls commit(), which saves synchronously.
 * Reads fall back to 0, null or false when a key is missing.
 */
package com.mb14.wordnest.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

    /**
     * Shared for the whole process, so every caller reads and writes the same preferences file.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public static int getInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("hoverdict_pref_private", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor edit = getEditor(context);
        edit.putInt(key, value);
        edit.commit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor edit = getEditor(context);
        edit.putString(key, value);
        edit.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor edit = getEditor(context);
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * A single Editor is kept and reused. Each put commits straight away, so it never holds
     * pending edits between calls.
     */
    @SuppressLint("CommitPrefEdits")
    static SharedPreferences.Editor getEditor(Context context) {
        if (editor == null) {
            editor = getPrefs(context).edit();
        }
        return editor;
    }

    public static String getString(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    public static boolean getBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }
}
