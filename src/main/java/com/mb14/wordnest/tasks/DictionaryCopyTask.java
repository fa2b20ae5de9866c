/*
 * First-run setup that places the dictionary database on external storage. If a copy already
 * exists and its hoverdict table holds the current version code, it skips to the end. Otherwise it
 * streams the "dict.dat" asset into dictionary.db, builds indexes, and writes the version marker
 * last. Progress goes from 0–70 during the copy, to 75–95 during indexing, to 101 to signal
 * "already present". On success it initialises WordStore, starts MainActivity and finishes the
 * calling activity.
 */
package com.mb14.wordnest.tasks;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mb14.wordnest.MainActivity;
import com.mb14.wordnest.R;
import com.mb14.wordnest.data.DictionaryDatabase;
import com.mb14.wordnest.data.DictionaryHelper;
import com.mb14.wordnest.data.UserDataDatabase;
import com.mb14.wordnest.data.WordStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DictionaryCopyTask extends AsyncTask<Void, Integer, Boolean> {

    String dbPath;
    AssetManager assets;
    TextView progressText;
    SQLiteDatabase database;
    ProgressBar progressBar;
    Activity activity;
    BufferedInputStream inputReader;
    OutputStream outputStream;
    InputStream assetStream;
    File dbFile;

    public DictionaryCopyTask(Activity activity, AssetManager assets) {

        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        progressText = (TextView) activity.findViewById(R.id.progressTextView);
        this.assets = assets;
        this.activity = activity;
    }

    /**
     * Runs on the background thread and returns false only when the asset copy throws an
     * IOException.
     */
    protected Boolean copyDictionary(Void... voids) {
        dbPath = activity.getExternalFilesDir(null).getAbsolutePath() + "/wordnest/";
        new File(dbPath).mkdirs();

        dbFile = new File(dbPath + "dictionary.db");

        // A copy is reused only if the file exists and its first hoverdict row equals
        // DictionaryHelper's version code. Any exception, such as a missing hoverdict table, is
        // logged and leads to a fresh copy.
        if (dbFile.exists() && dbFile.isFile()) {
            try {
                database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                Cursor c = database.rawQuery("select * from hoverdict", null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    if (c.getInt(0) == DictionaryHelper.getVersionCode()) {
                        c.close();
                        database.close();
                        // 101 is above 100, which makes updateProgress hide the progress bar and
                        // text.
                        publishProgress(100 + 1);
                        Thread.sleep(1000);
                        return true;
                    }
                }
                c.close();
                database.close();
            } catch (Exception e) {
                Log.e("com.mb14.wordnest", e.toString());

            }
        }

        try {
            assetStream = assets.open("dict.dat");
            inputReader = new BufferedInputStream(assetStream);
            // false means the output file is truncated and written from the start, not appended
            // to.
            outputStream = new FileOutputStream(dbPath + "dictionary.db", false);

            byte[] buffer = new byte[1024];
            int bytesRead;
            int totalByteCopied = 0;
            while ((bytesRead = inputReader.read(buffer)) != -1) {
                totalByteCopied += bytesRead;
                // Scales bytes copied into the range 0–70. Example: after 9268736 bytes, 9268736 *
                // 70 / 18537472 = 35.
                int progress = totalByteCopied * 70 / 18537472; // hardcoded dictionary size
                publishProgress(progress);
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.close();
            inputReader.close();


        } catch (IOException e) {
            Log.e("com.mb14.wordnest", e.getMessage());
            // a toast needs the UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Error in copying", Toast.LENGTH_SHORT).show();
                }
            });
            return false;
        }

        database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);

        // The indexes are built on the freshly copied file, and progress moves in steps from 75 to
        // 95.
        database.execSQL("create index dict_index_1 on dict(definition_id)");
        publishProgress(75);
        database.execSQL("create index dict_index_2 on dict(word_id)");
        publishProgress(80);
        database.execSQL("create index word_index_1 on words(id)");
        publishProgress(85);
        database.execSQL("create index word_index_2 on words(word)");
        publishProgress(90);
        database.execSQL("create index def_index on definitions(id)");
        publishProgress(95);
        // The version marker is written last, so a run interrupted before this point leaves no
        // hoverdict table and the next launch copies again.
        database.execSQL("create table hoverdict (version integer)");
        database.execSQL("insert into hoverdict values(?)", new Integer[]{DictionaryHelper.getVersionCode()});
        database.close();
        return true;
    }

    protected void onCopyFinished(Boolean isSuccess) {
        if (isSuccess) {
            Log.d("com.mb14.wordnest", "Initiated dictionary successfully");
            // Nothing is started if the activity is already finishing or gone.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // dictionary database is extracted. Storing references in WordStore facility
            WordStore.init(new DictionaryDatabase(activity), new UserDataDatabase(activity));

            // we are done. Start the main activity
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Runs on the UI thread and applies the value to the progress bar. Values above 100 also hide
     * the bar and its text.
     */
    protected void updateProgress(Integer... progressArr) {
        int progress = progressArr[0];
        if (progress > 100) {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.INVISIBLE);
        }
        progressBar.setProgress(progress);

    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        return copyDictionary(voids);
    }

    @Override
    protected void onPostExecute(Boolean s) {
        onCopyFinished(s);
    }

    @Override
    protected void onPreExecute() {
        progressText.setText("Extracting dictionary database..");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}
