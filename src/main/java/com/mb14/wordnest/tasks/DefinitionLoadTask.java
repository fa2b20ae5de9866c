/*
 * Background task that loads one word's HTML definition and shows it. Before it runs, onPreExecute
 * hides either the quick-action bar or the gloss view and shows the progress bar. doInBackground
 * reads the favorite state, can record the word in history, and fetches the HTML through
 * WordStore. onPostExecute then sets the favorite toggle, loads the page into the WebView and
 * reveals the hidden views. The favorite field carries the result from the background thread to
 * the UI thread.
 */
package com.mb14.wordnest.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.mb14.wordnest.R;
import com.mb14.wordnest.data.WordStore;

public class DefinitionLoadTask extends AsyncTask<Integer, Void, String> {

    boolean saveToHistory;
    String word;
    View quickActionBar;
    ToggleButton favoriteToggle;
    WebView glossView;
    ProgressBar progressBar;
    private boolean favorite;
    private boolean showQuickBar;

    /**
     * The quick-action bar is looked up only when showQuickBar is true, and it is touched only
     * under that same flag.
     */
    public DefinitionLoadTask(View view, String word, boolean showQuickBar, boolean saveToHistory) {
        this.word = word;
        if (showQuickBar) {
            quickActionBar = view.findViewById(R.id.quick_action_bar);
        }
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        favoriteToggle = (ToggleButton) view.findViewById(R.id.toggle_favorite);
        glossView = (WebView) view.findViewById(R.id.gloss);
        this.showQuickBar = showQuickBar;
        this.saveToHistory = saveToHistory;
    }

    @Override
    protected String doInBackground(Integer... ids) {
        return loadDefinition(ids);
    }

    @Override
    protected void onPostExecute(String html) {
        showDefinition(html);
    }

    /**
     * Runs off the UI thread. Only ids[0] is used.
     */
    protected String loadDefinition(Integer... ids) {
        // The word's favorite state sets the toggle in showDefinition.
        favorite = WordStore.isFavorite(ids[0]);
        if (saveToHistory)
            WordStore.addToHistory(ids[0], word);
        return WordStore.getDefinitionHtml(ids[0]);
    }

    protected void showDefinition(String html) {
        if (favorite) {
            favoriteToggle.setChecked(true);
        } else {
            favoriteToggle.setChecked(false);
        }
        // Blanking the view first clears any previously shown page before the new HTML is loaded.
        glossView.loadUrl("about:blank");
        // The asset base URL lets the page's relative fonts/… URL resolve inside the app's assets.
        glossView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
        progressBar.setVisibility(View.GONE);
        if (showQuickBar) {
            quickActionBar.setVisibility(View.VISIBLE);
        }
        glossView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPreExecute() {
        if (showQuickBar) {
            quickActionBar.setVisibility(View.GONE);
        } else {
            glossView.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.VISIBLE);
    }
}
