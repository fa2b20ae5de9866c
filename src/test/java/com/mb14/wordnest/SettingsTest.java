/*
 * Robolectric tests of the settings screen MainActivity builds. They cover its two tabs and their
 * preferences, how the auto start switch and the app picker send start and stop actions to
 * AppMonitoringService, how the picker saves the checked packages as a '#'-joined string only on
 * OK, and which services a boot broadcast starts. openSettings launches the app and then clears
 * started services, so each test sees only the services its own steps start.
 */
package com.mb14.wordnest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.mb14.wordnest.nest.WordNestService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private MainActivity settings;

    @Before
    public void openSettings() {
        settings = Robolectric.buildActivity(MainActivity.class, TestApp.launch()).setup().get();
        shadowOf(app).clearStartedServices();
    }

    /**
     * Filters the FragmentManager's fragments down to PreferenceFragments and relies on them being
     * listed in the order the pager added them, so position 0 is General and 1 is Auto start.
     */
    private PreferenceFragment page(int position) {
        List<Fragment> pages = new ArrayList<>();
        for (Fragment fragment : settings.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment) {
                pages.add(fragment);
            }
        }
        return (PreferenceFragment) pages.get(position);
    }

    private Intent nextMonitorIntent() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Takes the next started service and fails unless it targets AppMonitoringService; each
        // call uses up one intent, in order.
        assertEquals(AppMonitoringService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private AlertDialog openPicker() {
        // Row 1 of the Auto start screen is the app picker; clicking it opens the dialog the next
        // line fetches.
        page(1).getPreferenceScreen().onItemClick(null, null, 1, 0);
        AlertDialog dialog = (AlertDialog) ((AppPickerPreference) page(1)
                .findPreference("pref_key_auto_start_apps")).getDialog();
        // LoadAppsTask hides the progress bar only after filling and checking the list, so this
        // wait means the rows are ready.
        TestApp.waitFor(() -> dialog.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return dialog;
    }

    private static int position(ListView list, String label) {
        // Rows are found by label, so the test does not depend on the order the PackageManager
        // returns apps in.
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i))) {
                return i;
            }
        }
        throw new AssertionError(label + " not listed");
    }

    @Test
    public void settingsShowTheTabsWithTheirPreferences() {
        TabLayout tabs = (TabLayout) settings.findViewById(R.id.sliding_tabs);

        assertNotNull(settings.getSupportActionBar());
        assertEquals(2, tabs.getTabCount());
        assertEquals("General", tabs.getTabAt(0).getText().toString());
        assertEquals("Auto start", tabs.getTabAt(1).getText().toString());
        assertNotNull(page(0).findPreference("pref_key_boot"));
        assertNotNull(page(0).findPreference("pref_key_auto_search"));
        assertNotNull(page(1).findPreference("pref_key_auto_start"));
        assertTrue(page(1).findPreference("pref_key_auto_start_apps") instanceof AppPickerPreference);
    }

    @Test
    public void autoStartSwitchAndNewAppsDriveTheMonitor() {
        CheckBoxPreference autoStart = (CheckBoxPreference) page(1).findPreference("pref_key_auto_start");

        // Checking the box writes pref_key_auto_start, which SettingsPage turns into action_start.
        autoStart.setChecked(true);
        assertEquals("com.mb14.wordnest.action_start", nextMonitorIntent().getAction());

        // Pressing OK saves the app list, and since auto start is on, that change sends
        // action_start a second time.
        openPicker().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> prefs.contains("pref_key_auto_start_apps"));
        assertEquals("com.mb14.wordnest.action_start", nextMonitorIntent().getAction());

        autoStart.setChecked(false);
        // Turning auto start off sends action_stop, and the null check shows that no other service
        // was started along the way.
        assertEquals("com.mb14.wordnest.action_stop", nextMonitorIntent().getAction());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void pickerSavesTheCheckedAppsOnOkOnly() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers three launchable apps, so the picker lists "App a", "App b" and "App c" for
        // the packages com.example.a, b and c.
        for (String name : new String[]{"a", "b", "c"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example." + name;
            info.activityInfo.name = "com.example." + name + ".Main";
            info.nonLocalizedLabel = "App " + name;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        }

        AlertDialog dialog = openPicker();
        ListView list = (ListView) dialog.findViewById(R.id.appListView);
        list.setItemChecked(position(list, "App a"), true);
        list.setItemChecked(position(list, "App c"), true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> !dialog.isShowing());
        // The checked a and c are saved with '#' after each name, giving
        // "com.example.a#com.example.c#", the format LoadAppsTask and MonitorTask split on.
        assertEquals("com.example.a#com.example.c#", prefs.getString("pref_key_auto_start_apps", null));

        AlertDialog again = openPicker();
        ListView checked = (ListView) again.findViewById(R.id.appListView);
        // Reopening the picker checks the saved packages again through LoadAppsTask, while b stays
        // unchecked.
        assertTrue(checked.isItemChecked(position(checked, "App a")));
        assertTrue(!checked.isItemChecked(position(checked, "App b")));
        checked.setItemChecked(position(checked, "App b"), true);
        // Cancel must leave the saved string as it was, even though b is now checked in the list.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.waitFor(() -> !again.isShowing());
        assertEquals("com.example.a#com.example.c#", prefs.getString("pref_key_auto_start_apps", null));
    }

    @Test
    public void bootStartsOnlyWhatThePreferencesAllow() {
        // Nothing has set pref_key_boot or pref_key_auto_start yet, so this first broadcast must
        // start no service.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putBoolean("pref_key_boot", true).putBoolean("pref_key_auto_start", true).commit();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        // With both preferences on, boot starts the bubble first and then sends action_start to
        // the monitor, in that order.
        assertEquals(WordNestService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("com.mb14.wordnest.action_start", nextMonitorIntent().getAction());
    }
}
