/*
 * Binds word rows through SimpleCursorAdapter's column-to-view mapping, then sets the three views
 * that a tap reveals back to GONE each time a row is bound.
 */
package com.mb14.wordnest;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

/**
 * The word rows of the search dialog. A row shows its definition and quick action bar only after
 * a tap, so a reused row starts with them hidden.
 */
public class WordCursorAdapter extends SimpleCursorAdapter {

    public WordCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to,
                             int flags) {
        super(context, layout, cursor, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // super runs first so the mapped columns are filled; the hiding afterwards undoes whatever
        // a tap showed on a row that the ListView reuses for another word.
        super.bindView(view, context, cursor);
        view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        view.findViewById(R.id.quick_action_bar).setVisibility(View.GONE);
        view.findViewById(R.id.gloss).setVisibility(View.GONE);
    }
}
