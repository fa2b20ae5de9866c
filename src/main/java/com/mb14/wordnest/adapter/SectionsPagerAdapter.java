/*
 * Feeds a ViewPager with the two settings pages and manages their fragments by hand.
 * instantiateItem and destroyItem only record add, attach or detach steps in one shared
 * FragmentTransaction, and finishUpdate commits it and runs it at once, so the fragment views
 * exist when the pager calls isViewFromObject. SettingsPage builds each page from the XML resource
 * passed in its arguments. The auto start page turns preference changes into start or stop intents
 * for AppMonitoringService.
 */
package com.mb14.wordnest.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mb14.wordnest.AppMonitoringService;
import com.mb14.wordnest.R;

/**
 * Pages the settings tabs: one framework PreferenceFragment per page, added to and detached from
 * the pager through the given FragmentManager.
 */
public class SectionsPagerAdapter extends PagerAdapter {

    /**
     * PAGES and TITLES are matched by index and must stay the same length; getCount uses PAGES, so
     * a missing title would throw in getPageTitle.
     */
    private static final int[] PAGES = {R.xml.pref_general, R.xml.pref_auto_start};
    private static final int[] TITLES = {R.string.tab_general, R.string.tab_auto_start};

    private final FragmentManager fragmentManager;
    private final Context context;
    /**
     * The transaction the pager callbacks share until finishUpdate runs; it is null when no step
     * is pending.
     */
    private FragmentTransaction transaction;

    public SectionsPagerAdapter(FragmentManager fragmentManager, Context context) {
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // The tag is built from the container id and the position, for example "settings:7:1" for
        // a container with id 7 and page 1. This lets a page detached earlier be found and
        // attached again instead of being added a second time.
        String tag = "settings:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = SettingsPage.newInstance(PAGES[position]);
            transaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            // Running pending transactions now makes added fragments create their views before the
            // pager compares them in isViewFromObject.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * One page of preferences. The page that holds auto start tells AppMonitoringService to start
     * or stop when it is switched, and to read the chosen apps again when they change.
     */
    public static class SettingsPage extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * The resource id goes into the arguments Bundle so that a fragment the framework
         * recreates can still read it in onCreate.
         */
        static SettingsPage newInstance(int preferencesId) {
            SettingsPage page = new SettingsPage();
            Bundle args = new Bundle();
            args.putInt("preferences", preferencesId);
            page.setArguments(args);
            return page;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(getArguments().getInt("preferences"));
        }

        @Override
        public void onResume() {
            super.onResume();
            // Only the page that holds pref_key_auto_start listens, so changes on the general page
            // never reach the monitor.
            if (findPreference("pref_key_auto_start") != null) {
                getPreferenceManager().getSharedPreferences()
                        .registerOnSharedPreferenceChangeListener(this);
            }
        }

        @Override
        public void onPause() {
            // The listener is active only between onResume and onPause, so changes made while the
            // page is hidden are not forwarded.
            getPreferenceManager().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
            boolean autoStart = sharedPref.getBoolean("pref_key_auto_start", false);
            // Flipping the switch always sends an intent. A change to the app list sends one only
            // while auto start is on, and then the intent is action_start, so the service reads
            // the apps again. Example: with auto start off, saving the picker sends nothing;
            // turning auto start on then sends action_start.
            if (key.equals("pref_key_auto_start")
                    || (key.equals("pref_key_auto_start_apps") && autoStart)) {
                Intent intent = new Intent(getActivity(), AppMonitoringService.class);
                intent.setAction(autoStart ? "com.mb14.wordnest.action_start"
                        : "com.mb14.wordnest.action_stop");
                getActivity().startService(intent);
            }
        }
    }
}
