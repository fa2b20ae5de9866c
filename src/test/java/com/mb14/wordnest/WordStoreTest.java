/*
 * Checks WordStore's search, definition formatting, history and favorites against the app's word
 * data. That data is ready because TestApp.launch lets the launcher finish before every test.
 * Cursors are read into lists of the word column and closed, and assertInOrder checks that
 * fragments appear in sequence. FAST and WALK hold the ids the tests pair with fast and walk.
 */
package com.mb14.wordnest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.mb14.wordnest.data.WordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WordStoreTest {

    private static final int FAST = 6;
    private static final int WALK = 8;

    @Before
    public void startApp() {
        // The returned intent is not needed; the launch runs only for the launcher's background
        // work.
        TestApp.launch();
    }

    private static List<String> words(Cursor cursor) {
        List<String> words = new ArrayList<>();
        while (cursor.moveToNext()) {
            words.add(cursor.getString(cursor.getColumnIndex("word")));
        }
        // Closing here means no test leaves a cursor open.
        cursor.close();
        return words;
    }

    private static void assertInOrder(String text, String... parts) {
        // Each search starts just past the previous match, so overlapping parts fail. For example,
        // "ab" then "b" in "ab" fails, because the second search starts at index 2.
        int from = 0;
        for (String part : parts) {
            int at = text.indexOf(part, from);
            assertTrue(part + " in order in " + text, at >= 0);
            from = at + part.length();
        }
    }

    @Test
    public void searchMatchesPrefixesThenRetriesWithoutPluralOrPastTense() {
        assertEquals(Arrays.asList("cat", "catalog", "cattle"), words(WordStore.searchWords("cat")));
        // cats loses its s and walked its ed, so each gives its stem's results; both lists run in
        // alphabetical order.
        assertEquals(Arrays.asList("cat", "catalog", "cattle"), words(WordStore.searchWords("cats")));
        assertEquals(Arrays.asList("walk", "walker"), words(WordStore.searchWords("walked")));
        // A word with no match gives an empty cursor, not an error.
        assertEquals(Arrays.asList(), words(WordStore.searchWords("zz")));
    }

    @Test
    public void plainTextDefinitionHasOneHeaderPerPartOfSpeechAndRunningNumbers() {
        String text = WordStore.getDefinitionText(FAST);

        assertInOrder(text, "adjective:\n1. acting or moving", "synonyms:quick\n",
                "noun:\n2. abstaining from food", "adverb:\n3. quickly", "verb:\n4. abstain");
        // Splitting on the label and subtracting one counts its uses: two pieces mean exactly one
        // sense has synonyms.
        assertEquals(1, text.split("synonyms:").length - 1);
    }

    @Test
    public void htmlDefinitionListsSensesWithSynonymsAndItalicExamples() {
        String html = WordStore.getDefinitionHtml(FAST);

        assertInOrder(html, "<html>", "<h3 style=\"color:#FFA726\">adjective:</h3><hr/><ol><li>"
                        + "<b>acting or moving or capable of acting or moving quickly</b><br>"
                        + "<i style=\"color:#689F38\"> \"fast film\"</i><br>"
                        + "<span style=\"color:#1976D2\" >synonyms:</span> quick<br>",
                "</ol><h3 style=\"color:#FFA726\">noun:</h3>", "</ol><h3 style=\"color:#FFA726\">adverb:",
                "</ol><h3 style=\"color:#FFA726\">verb:", "</body></html>");

        String walk = WordStore.getDefinitionHtml(WALK);
        // A sense with two glosses puts each on its own bold line, the second with a leading
        // space.
        assertInOrder(walk, "<b>use one's feet to advance</b><br><b> advance by steps</b><br>"
                + "<i style=\"color:#689F38\"> \"we walked to the park\"</i><br>");
        // With no synonyms, the label is left out entirely.
        assertFalse(walk.contains("synonyms:"));
    }

    @Test
    public void historyKeepsOneRowPerWordNewestFirstAndAtMostAHundred() throws Exception {
        WordStore.addToHistory(1, "cat");
        WordStore.addToHistory(1, "cat");
        assertEquals(Arrays.asList("cat"), words(WordStore.getHistory()));

        // Timestamps have whole seconds: the oldest and the newest word each get their own.
        Thread.sleep(1100);
        // These 99 ids plus cat and walk make 101 distinct words, one over the cap. The oldest,
        // cat, is the one that must go.
        for (int id = 1000; id < 1099; id++) {
            WordStore.addToHistory(id, "word" + id);
        }
        Thread.sleep(1100);
        WordStore.addToHistory(WALK, "walk");

        List<String> history = words(WordStore.getHistory());
        assertEquals(100, history.size());
        assertEquals("walk", history.get(0));
        assertFalse(history.contains("cat"));
        // History search matches by prefix, as word search does.
        assertEquals(Arrays.asList("walk"), words(WordStore.searchHistory("wa")));

        WordStore.clearHistory();
        assertEquals(Arrays.asList(), words(WordStore.getHistory()));
    }

    @Test
    public void favoritesAreAddedOnceSearchedAndRemoved() {
        WordStore.addFavorite(WALK, "walk");
        WordStore.addFavorite(WALK, "walk");
        // Adding walk twice keeps one row, and the favorites list returns cat before walk.
        WordStore.addFavorite(1, "cat");

        assertTrue(WordStore.isFavorite(WALK));
        assertEquals(Arrays.asList("cat", "walk"), words(WordStore.getFavorites()));
        assertEquals(Arrays.asList("walk"), words(WordStore.searchFavorites("wa")));

        // Removal is by id, leaving the other favorite in place.
        WordStore.removeFavorite(WALK);
        assertFalse(WordStore.isFavorite(WALK));
        assertEquals(Arrays.asList("cat"), words(WordStore.getFavorites()));
    }
}
