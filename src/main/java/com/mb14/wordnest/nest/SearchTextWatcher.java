/*
 * Only afterTextChanged acts: it passes the whole lowercased text to the adapter's filter, which
 * runs NestFilterProvider off the UI thread. The other two callbacks are required by TextWatcher
 * and left empty.
 */
package com.mb14.wordnest.nest;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CursorAdapter;

/**
 * Filters the word list as the user types, lowercased like pasted text.
 */
class SearchTextWatcher implements TextWatcher {

    private final CursorAdapter adapter;

    SearchTextWatcher(NestActivity activity, CursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing "Wal" filters on "wal", which is why NestActivityTest sees walk first.
        adapter.getFilter().filter(s.toString().toLowerCase());
    }
}
