/*
 * On every timer tick, checks whether the front task's package is one of the service's chosen ones
 * and, if so, asks for WordNestService to start. It reads activityManager and autoStartApps from
 * the service on each run, so a change there takes effect on the next tick.
 */
package com.mb14.wordnest;

import android.app.ActivityManager;
import android.content.Intent;

import com.mb14.wordnest.nest.WordNestService;

import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

/**
 * Starts the bubble when the app in front is one of the chosen packages, which the service keeps
 * as "a#c#".
 */
class MonitorTask extends TimerTask {

    private final AppMonitoringService service;

    MonitorTask(AppMonitoringService service) {
        this.service = service;
    }

    @Override
    public void run() {
        List<ActivityManager.RunningTaskInfo> tasks = service.activityManager.getRunningTasks(1);
        if (tasks.isEmpty() || service.autoStartApps == null) {
            return;
        }
        String front = tasks.get(0).topActivity.getPackageName();
        // Matching is on whole package names, so "com.example.a#" never matches "com.example.ab".
        if (Arrays.asList(service.autoStartApps.split("#")).contains(front)) {
            service.startService(new Intent(service, WordNestService.class));
        }
    }
}
