/*
 * Robolectric tests of the word dialog. Each test starts the app, turns on auto search, creates
 * WordNestService and copies text, so the bubble starts NestActivity, then builds the activity
 * from that intent. The tests then type, tap rows and close the dialog, waiting with
 * TestApp.waitFor wherever work runs on a background task or a filter thread.
 */
package com.mb14.wordnest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mb14.wordnest.data.WordStore;
import com.mb14.wordnest.nest.NestActivity;
import com.mb14.wordnest.nest.WordNestService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class NestActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<NestActivity> dialog;
    private ListView list;

    /** Starts the app, then copies "Cats" so that the bubble opens the dialog with it. */
    @Before
    public void openDialogFromCopiedText() {
        TestApp.launch();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_key_auto_search", true).commit();
        Robolectric.buildService(WordNestService.class).create();
        // Clearing first ensures the next started activity is the one caused by the clip change,
        // not anything the launch started.
        shadowOf(app).clearNextStartedActivities();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("copied", "Cats"));
        // The test reads the intent the service started for "Cats" instead of building its own, so
        // whatever the service put in it is what the dialog gets.
        Intent opened = shadowOf(app).getNextStartedActivity();
        dialog = Robolectric.buildActivity(NestActivity.class, opened).setup();
        list = (ListView) dialog.get().findViewById(R.id.listView1);
    }

    private String firstWord() {
        // Returns null while the list has no child views yet, so waitFor keeps polling instead of
        // throwing.
        return list.getChildCount() == 0 ? null
                : ((TextView) list.getChildAt(0).findViewById(R.id.word)).getText().toString();
    }

    @Test
    public void pastedAndTypedTextListTheirWords() {
        // The copied "Cats" is searched in lowercase, so "cat" comes first among three matches in
        // the test dictionary.
        TestApp.waitFor(() -> "cat".equals(firstWord()));
        assertEquals(3, list.getCount());

        ((EditText) dialog.get().findViewById(R.id.searchView)).setText("Wal");
        // SearchTextWatcher lowercases "Wal" to "wal", which lists walk first among two matches.
        TestApp.waitFor(() -> "walk".equals(firstWord()));
        assertEquals(2, list.getCount());
    }

    @Test
    public void tappedWordShowsItsDefinitionAndItsBarKeepsFavoritesAndSpeaks() {
        ((EditText) dialog.get().findViewById(R.id.searchView)).setText("walk");
        TestApp.waitFor(() -> "walk".equals(firstWord()));
        View row = list.getChildAt(0);
        // The row id that ResultClickListener passes on to WordStore and DefinitionLoadTask.
        int walk = (int) list.getItemIdAtPosition(0);

        list.performItemClick(row, 0, walk);
        WebView gloss = (WebView) row.findViewById(R.id.gloss);
        // Waiting on visibility lets the background definition load finish before its HTML, the
        // bar and the history row are checked.
        TestApp.waitFor(() -> gloss.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(gloss).getLastLoadDataWithBaseURL().data.contains("use one's feet"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.quick_action_bar).getVisibility());
        // Opening a definition also records the word in history, and column 1 holds the word.
        Cursor history = WordStore.getHistory();
        history.moveToFirst();
        assertEquals("walk", history.getString(1));
        history.close();

        View favorite = row.findViewById(R.id.toggle_favorite);
        // Two clicks turn the toggle on and then off, covering both the add and the remove branch
        // of ResultClickListener.
        favorite.performClick();
        assertTrue(WordStore.isFavorite(walk));
        favorite.performClick();
        assertFalse(WordStore.isFavorite(walk));

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test reports success through the engine's init listener to set the dialog's ready
        // flag; without it, the speak tap would do nothing.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        row.findViewById(R.id.speak).performClick();
        assertEquals("walk", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void closingTheDialogTellsTheBubbleAndStopsSpeech() {
        // The engine is fetched before the dialog closes because closing shuts this instance down.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Clearing started services leaves only what closing the dialog sends.
        shadowOf(app).clearStartedServices();

        dialog.pause().stop().destroy();

        assertEquals("com.mb14.wordnest.DIALOG_CLOSED", shadowOf(app).getNextStartedService().getAction());
        // Shutdown runs in DestroyRunnable off the UI thread, so it is awaited rather than
        // asserted at once.
        TestApp.waitFor(() -> shadowOf(tts).isShutdown());
    }
}
