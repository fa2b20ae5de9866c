/*
 * Shows an indeterminate progress dialog while WordStore is initialised in the background with new
 * dictionary and user-data database objects, then dismisses the dialog. The context passed in is
 * used for both the dialog and the databases, and the task's String result is always null.
 */
package com.mb14.wordnest.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.mb14.wordnest.data.DictionaryDatabase;
import com.mb14.wordnest.data.UserDataDatabase;
import com.mb14.wordnest.data.WordStore;

public class SetupTask extends AsyncTask<Void, Integer, String> {

    public Context context;
    ProgressDialog progressDialog;

    public SetupTask(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return setupData(voids);
    }

    @Override
    protected void onPostExecute(String s) {
        finishSetup(s);
    }

    /**
     * Only creates the two database wrappers and hands them to WordStore. No data is read here.
     */
    protected String setupData(Void... voids) {
        WordStore.init(new DictionaryDatabase(context), new UserDataDatabase(context));
        return null;
    }

    protected void finishSetup(String data) {
        progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }
}
