/*
 * On a tap, starts DefinitionLoadTask for the row's word id, then installs new click listeners on
 * that row's favorite toggle and speak button, each capturing this row's id and text.
 */
package com.mb14.wordnest.nest;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mb14.wordnest.R;
import com.mb14.wordnest.data.WordStore;
import com.mb14.wordnest.tasks.DefinitionLoadTask;

/**
 * A tap on a word loads its definition into the row, then the row's quick action bar adds or
 * removes the word as a favorite and speaks it.
 */
class ResultClickListener implements AdapterView.OnItemClickListener {

    private final NestActivity activity;

    ResultClickListener(NestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
        // For a cursor adapter the item id is the row's _id; it is narrowed to int for WordStore
        // and the task.
        final int wordId = (int) id;
        final String word = ((TextView) row.findViewById(R.id.word)).getText().toString();

        new DefinitionLoadTask(row, word, true, true).execute(wordId);

        // Listeners are set again on every tap because rows are reused; each new listener replaces
        // the one left by the word the row showed before.
        row.findViewById(R.id.toggle_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle has already flipped when onClick runs, so checked means the user has
                // just made the word a favorite.
                if (((ToggleButton) view).isChecked()) {
                    WordStore.addFavorite(wordId, word);
                } else {
                    WordStore.removeFavorite(wordId);
                }
            }
        });
        row.findViewById(R.id.speak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until TtsInitListener reports success, and after DestroyRunnable clears the
                // flag, a tap does nothing.
                if (activity.ready) {
                    NestActivity.tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });
    }
}
