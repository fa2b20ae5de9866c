/*
 * Starts the app's services from a received broadcast according to two switches that default to
 * off. It starts the bubble service when boot start is on, and the app monitoring service with its
 * start action when auto start is on.
 */
package com.mb14.wordnest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mb14.wordnest.nest.WordNestService;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        if(sharedPref.getBoolean("pref_key_boot", false)){
            Intent mIntent = new Intent(context, WordNestService.class);
            context.startService(mIntent);
        }
        if (sharedPref.getBoolean("pref_key_auto_start", false)){
            Intent mIntent = new Intent(context, AppMonitoringService.class);
            // Without this action AppMonitoringService ignores the intent and schedules no
            // monitoring.
            mIntent.setAction("com.mb14.wordnest.action_start");
            context.startService(mIntent);
        }
    }
}
