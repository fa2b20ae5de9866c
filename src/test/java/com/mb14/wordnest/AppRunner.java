/*
 * Builds MainActivity from the intent TestApp.launch returns, then prints the opened class and
 * each tab title from the sliding_tabs TabLayout. It asserts nothing and fails only if the launch
 * or a lookup throws.
 */
package com.mb14.wordnest;

import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as a user's tap on its icon would, and prints what opened:
 * mvn -B test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void start() {
        MainActivity settings =
                Robolectric.buildActivity(MainActivity.class, TestApp.launch()).setup().get();
        System.out.println("Opened: " + settings.getClass().getName());
        TabLayout tabs = (TabLayout) settings.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText());
        }
    }
}
