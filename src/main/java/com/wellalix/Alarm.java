package com.wellalix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import timber.log.Timber;

/**
 * This class is broadcast receiver for the alarms
 */

public class Alarm extends BroadcastReceiver {

    /**
     * Every alarm fire starts AndroidCallLogService in the foreground for one sync pass.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Timber.d("alarm received");
        Intent i = new Intent(context, AndroidCallLogService.class);
        ContextCompat.startForegroundService(context, i);
    }

}
