/*
 * Answers each filter request with a WordStore prefix search, but first waits until the activity's
 * loadTask has finished.
 */
package com.mb14.wordnest.nest;

import android.database.Cursor;
import android.util.Log;
import android.widget.FilterQueryProvider;

import com.mb14.wordnest.data.WordStore;

/**
 * Lists the words that start with the typed text. It runs on the filter's thread, after the
 * dialog's SetupTask has made WordStore ready.
 */
class NestFilterProvider implements FilterQueryProvider {

    private final NestActivity activity;

    NestFilterProvider(NestActivity activity) {
        this.activity = activity;
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        try {
            // get() blocks the filter thread, not the UI thread; if the task failed, the error is
            // only logged and the search still runs.
            activity.loadTask.get();
        } catch (Exception e) {
            Log.e("com.mb14.wordnest", e.toString());
        }
        // A null constraint, as when the filter is cleared, is searched as the empty string.
        return WordStore.searchWords(constraint == null ? "" : constraint.toString());
    }
}
