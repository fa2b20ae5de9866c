package com.mb14.wordnest;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.Timer;

/**
 * Timer and flag are static, so they outlive one service instance and the monitor task is
 * scheduled at most once at a time. A cancelled Timer can't be scheduled again, so every start
 * after a stop schedules on a new one.
 */
public class AppMonitoringService extends Service {

    private static Timer timer = new Timer();
    ActivityManager activityManager;
    private BroadcastReceiver screenReceiver;
    String autoStartApps;

    private static boolean started = false;

    final void stopTimer(){
        timer.cancel();
        started = false;
    }


    final void startTimer(){
        if (!started) {
            timer = new Timer();
            // First run immediately, then every 4000 ms (4 s).
            timer.scheduleAtFixedRate(new MonitorTask(this), 0, 4000);
            started = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenStateReceiver(this);
        registerReceiver(screenReceiver, screenFilter);

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service: monitor again.
        if (intent == null){
            intent = new Intent("com.mb14.wordnest.action_start");
        }
        if(intent.getAction() == null){
            return super.onStartCommand(intent, flags, startId);
        }
        else if (intent.getAction().equals("com.mb14.wordnest.action_start")) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // Falls back to a single space when the preference was never saved.
            autoStartApps = sharedPref.getString("pref_key_auto_start_apps", " ");
            startTimer();
        }
        else if (intent.getAction().equals("com.mb14.wordnest.action_stop")){
            stopTimer();
            timer.purge();
            stopSelf();
            stopForeground(true);
        }

        // A killed service is recreated, with a null intent.
        return START_STICKY;
    }
}
