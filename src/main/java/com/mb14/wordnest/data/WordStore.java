package com.mb14.wordnest.data;

import android.database.Cursor;

/**
 * Static facade over both databases. The fields are null until init runs, so any other method
 * called first throws NullPointerException.
 */
public class WordStore {

    static UserDataDatabase userData;
    static DictionaryDatabase dictionary;

    /**
     * Get the history of app usage
     *
     * @return A cursor object which has two columns _id and word
     */
    public static Cursor getHistory() {
        return userData.getHistory();
    }

    /**
     * Get the list of words which are prefixed with input word.
     *
     * @param word the input prefix
     * @return a cursor which has two columns _id and word
     */
    public static Cursor searchWords(String word) {
        return dictionary.searchWords(word);
    }

    /**
     * Get the plain text definition of a word, grouped by part of speech, from a given id
     *
     * @param id the id which uniquely identifies a word
     * @return the definition text which includes parts of speech, definitions and synonyms
     */
    public static String getDefinitionText(int id) {
        // Returns the plain-text form with "\n" line breaks, unlike getDefinitionHtml.
        return dictionary.getDefinitionText(id);
    }

    /**
     * Add a word which is identified by 'id' to the history
     *
     * @param id
     * @param word
     */
    public static void addToHistory(int id, String word) {
        userData.saveHistory(id, word);
    }

    /**
     * Initialize the word store.
     *
     * @param dictionaryDatabase
     * @param userDatabase
     */
    public static void init(DictionaryDatabase dictionaryDatabase,
                            UserDataDatabase userDatabase) {
        // Replaces any earlier instances without closing them.
        dictionary = dictionaryDatabase;
        userData = userDatabase;
    }

    /**
     * Get the list of favorite words
     *
     * @return a cursor which has two columns _id and word
     */
    public static Cursor getFavorites() {
        return userData.getFavorites();
    }

    /**
     * Get the list of history which starts with the given word
     *
     * @param word the prefix parameter
     * @return a cursor object which has two columns _id and word
     */
    public static Cursor searchHistory(String word) {
        return userData.searchHistory(word);
    }

    /**
     * Get the definition of a word which is defined by a unique id
     *
     * @param id
     * @return the definition of word identified by 'id'
     */
    public static String getDefinitionHtml(int id) {
        // Returns the HTML page the dictionary builds, which DefinitionLoadTask loads into a
        // WebView.
        return dictionary.getDefinitionHtml(id);
    }

    /**
     * Add a word identified by 'id' to the favorites
     *
     * @param id
     * @param word
     */
    public static void addFavorite(int id, String word) {
        userData.addFavorite(id, word);
    }

    /**
     * Clear all the recently visited words
     */
    public static void clearHistory() {
        userData.clearHistory();
    }

    /**
     * Get the list of favorite words with a certain prefix.
     *
     * @param word The common prefix of the words
     * @return A cursor which have two columns _id and word which is one of
     * the favorite words with the given prefix
     */
    public static Cursor searchFavorites(String word) {
        return userData.searchFavorites(word);
    }

    /**
     * Get the word string identified by id
     *
     * @param id
     * @return the word given by 'id'
     */
    public static String getWord(int id) {
        // If no word has this id, dictionary.getWord throws when it reads the empty cursor.
        return dictionary.getWord(id);

    }

    public static void close() {
        userData.close();
        dictionary.close();
    }

    /**
     * Determine if a word identified by 'id' is a favorite
     *
     * @param id
     * @return Returns true if found, false if not
     */
    public static boolean isFavorite(int id) {
        return userData.isFavorite(id);
    }

    public static void removeFavorite(int id) {
        userData.removeFavorite(id);
    }
}
