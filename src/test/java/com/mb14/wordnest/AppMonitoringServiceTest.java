/*
 * Robolectric tests for AppMonitoringService. They fake the front task through the shadow
 * ActivityManager, save the chosen packages in the default shared preferences, send start and stop
 * actions as start commands, and check that the monitor asks for WordNestService. Because
 * MonitorTask runs on a Timer thread, a started bubble is awaited with TestApp.waitFor rather than
 * asserted at once.
 */
package com.mb14.wordnest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mb14.wordnest.nest.WordNestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppMonitoringServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void bringToFront(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // MonitorTask reads only the package name, never the activity class.
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private void send(ServiceController<AppMonitoringService> monitor, String action) {
        // startCommand calls onStartCommand with this intent, flags 0 and start id 1.
        monitor.withIntent(new Intent(app, AppMonitoringService.class).setAction(action))
                .startCommand(0, 1);
    }

    private void awaitBubble() {
        // peekNextStartedService leaves the entry in place, so the next line can take it and check
        // its class.
        TestApp.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(WordNestService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void monitorStartsTheBubbleForChosenAppsAndMonitorsAgainAfterAStop() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_key_auto_start_apps", "com.example.a#com.example.c#").commit();
        bringToFront("com.example.b");
        ServiceController<AppMonitoringService> monitor =
                Robolectric.buildService(AppMonitoringService.class).create();
        send(monitor, "com.mb14.wordnest.action_start");
        // The sleep gives the timer time to tick while the unchosen "com.example.b" is in front,
        // so the null check shows that the monitor started nothing.
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedService());

        // Screen off and on again pauses and resumes the monitor, which checks at once.
        bringToFront("com.example.c");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Idling the main looper delivers both broadcasts to ScreenStateReceiver, which stops the
        // timer and then starts it again.
        shadowOf(Looper.getMainLooper()).idle();
        awaitBubble();

        send(monitor, "com.mb14.wordnest.action_stop");
        // action_stop makes the service stop itself; sending action_start afterwards shows that
        // the same instance monitors again.
        assertEquals(true, shadowOf(monitor.get()).isStoppedBySelf());
        send(monitor, "com.mb14.wordnest.action_start");
        awaitBubble();
        send(monitor, "com.mb14.wordnest.action_stop");
    }

    @Test
    public void aStickyRestartMonitorsTheSavedAppsAgain() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_key_auto_start_apps", "com.example.c#").commit();
        bringToFront("com.example.c");
        ServiceController<AppMonitoringService> monitor =
                Robolectric.buildService(AppMonitoringService.class).create();
        // The system recreates a killed sticky service with a null intent.
        monitor.get().onStartCommand(null, 0, 1);
        // The null intent carries no action and no apps, so the bubble can only come from the
        // saved "com.example.c#".
        awaitBubble();
        send(monitor, "com.mb14.wordnest.action_stop");
    }
}
