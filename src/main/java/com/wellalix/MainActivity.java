package com.wellalix;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.wellalix.events.EventWriter;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: the Cordova page, whose EventPlugin logs the user in and out.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // once a day EventWriter hands the log files to EventSyncService, which sends them to S3
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(this, EventWriter.class), 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY, pi);

        loadUrl(launchUrl);
    }
}
