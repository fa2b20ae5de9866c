/*
 * Turns the two screen broadcasts into the service's stopTimer and startTimer calls and ignores
 * every other action. Per AppMonitoringServiceTest, the restarted monitor checks the front app at
 * once.
 */
package com.mb14.wordnest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses the monitor while the screen is off and resumes it when the screen comes on.
 */
class ScreenStateReceiver extends BroadcastReceiver {

    private final AppMonitoringService service;

    ScreenStateReceiver(AppMonitoringService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            service.stopTimer();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            service.startTimer();
        }
    }
}
