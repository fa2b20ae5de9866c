/*
 * Shows a dialog listing apps to pick from and stores the picked package names as one string, each
 * name followed by '#'. Binding the dialog view finds the list and the progress bar and starts a
 * LoadAppsTask on this preference. Pressing OK then reads the list's checked rows and persists
 * their names.
 */
package com.mb14.wordnest;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

public class AppPickerPreference extends DialogPreference {

    PackageManager packageManager;
    ProgressBar progressBar;
    ListView listView;
    Context context;

    private AsyncTask loadTask;
    ArrayList packageNames;
    ArrayList appList;

    public AppPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPositiveButtonText(android.R.string.ok);
        setDialogIcon(null);
        this.context = context;
    }

    private void loadApps() {
        loadTask = new LoadAppsTask(this).execute();
    }

    @Override
    protected void onAttachedToActivity() {
        super.onAttachedToActivity();

        // The preference must be hosted by MainActivity, or this cast throws.
        MainActivity activity = (MainActivity) getContext();

        packageManager = activity.getPackageManager();
    }

    @Override
    protected void onBindDialogView(View view) {

        listView = (ListView) view.findViewById(R.id.appListView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        super.onBindView(view);

        loadApps();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        StringBuilder sb = new StringBuilder();

        if (positiveResult) {
            SparseBooleanArray sparseBooleanArray = listView.getCheckedItemPositions();

            for (int i = 0; i < sparseBooleanArray.size(); i++) {
                if (sparseBooleanArray.valueAt(i)) {
                    // Checked row positions are used as indexes into packageNames, so it must hold
                    // one name per row in list order. Checking rows 0 and 2 of [a, b, c] stores
                    // "a#c#". Entries that are unchecked in the sparse array are skipped.
                    sb.append(packageNames.get(sparseBooleanArray.keyAt(i)) + "#");
                }
            }

            persistString(sb.toString());
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            getPersistedString("");
        } else {
            // Without a stored value the default is persisted, and it must be a String for this
            // cast.
            persistString((String) defaultValue);
        }
    }
}
