/*
 * Keeps a foreground service running with a persistent minimum-priority notification while a
 * CallNotification receiver listens for phone state changes. onCreate enters the foreground,
 * onStartCommand registers the receiver for call state broadcasts, and onDestroy unregisters it
 * and removes the notification. The service cannot be bound.
 */
package com.wellalix.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;

import com.wellalix.ApplicationExtension;
import com.wellalix.CallNotification;
import com.wellalix.MainActivity;
import com.wellalix.R;

import timber.log.Timber;

public class NotificationService extends Service {

    /**
     * The same instance is registered in onStartCommand and unregistered in onDestroy, so both
     * calls must refer to this one object.
     */
    CallNotification callReceiver = new CallNotification();

    @Override
    public void onCreate() {
        // Running in the foreground keeps the system from treating the service as background work;
        // stopForeground in onDestroy removes this notification.
        startForeground(4, buildForegroundNotification("Listening calls"));
        Timber.d("NotificationService started");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(callReceiver, phoneStateFilter);

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(callReceiver);
        stopForeground(true);
        Timber.d("NotificationService ends");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification buildForegroundNotification(String contentText) {

        Intent notificationIntent = new Intent(getApplicationContext(),MainActivity.class);
        // Tapping the notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

        return new NotificationCompat.Builder(getApplicationContext(), ApplicationExtension.CHANNEL_ID)
                .setOngoing(true)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.icon)
                .setTicker("Listening calls")
                .setPriority(Notification.PRIORITY_MIN)
                .build();
    }

}
