/*
 * Builds the app picker's list in two steps. doInBackground asks the PackageManager for every
 * activity that answers a launcher intent and stores parallel label and package lists on the
 * preference. onPostExecute then runs on the UI thread, fills the preference's ListView from those
 * lists and checks the rows whose packages appear in the saved '#'-joined string. The preference
 * must already hold its packageManager, listView and progressBar before execute is called.
 */
package com.mb14.wordnest;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the launchable apps off the UI thread, then shows them in the picker with the saved ones
 * checked.
 */
class LoadAppsTask extends AsyncTask<Void, Void, Void> {

    private final AppPickerPreference preference;

    LoadAppsTask(AppPickerPreference preference) {
        this.preference = preference;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        PackageManager packageManager = preference.packageManager;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

        // Labels and package names are kept in the same order, so a list position indexes both.
        ArrayList<String> packageNames = new ArrayList<>();
        ArrayList<String> appList = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            packageNames.add(info.activityInfo.packageName);
            appList.add(info.loadLabel(packageManager).toString());
        }
        preference.packageNames = packageNames;
        preference.appList = appList;
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        ListView listView = preference.listView;
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(preference.getContext(),
                android.R.layout.simple_list_item_multiple_choice, preference.appList));

        // An empty value splits into one empty string, which matches no package, so nothing is
        // checked. A value like "a#c#" splits into [a, c] because split drops trailing empty
        // strings.
        String saved = preference.getSharedPreferences().getString(preference.getKey(), "");
        List<String> savedNames = Arrays.asList(saved.split("#"));
        for (int i = 0; i < preference.packageNames.size(); i++) {
            listView.setItemChecked(i, savedNames.contains(preference.packageNames.get(i)));
        }
        // Hiding the spinner comes last, so a hidden spinner means the rows are filled and
        // checked; SettingsTest waits on exactly this.
        preference.progressBar.setVisibility(View.GONE);
    }
}
