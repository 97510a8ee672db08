package com.wellalix;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.wellalix.events.FileLoggingTree;

import io.fabric.sdk.android.Fabric;

import timber.log.Timber;

/**
 * this class has the initial setup work for the application
 */

public class ApplicationExtension extends MultiDexApplication {

    public static final String CHANNEL_ID = "sr_channel_id_01";
    public static Crashlytics crashlytics;
    CallNotification callReceiver = new CallNotification();
    NetworkReceiver networkReceiver = new NetworkReceiver();

    @Override
    public void onCreate() {
        super.onCreate();

        // creating crashlytics kit
        crashlytics = new Crashlytics();

        // get the user id, and set it to the logger
        UserManagement userManagement = new UserManagement(getApplicationContext());
        // A user id of 0 leaves the Crashlytics user identifier unset.
        int userId = UserManagement.getUserId();
        // Fabric.with must run before setUserIdentifier, so keep this order.
        Fabric.with(this, crashlytics);
        if (userId != 0)
            Crashlytics.setUserIdentifier(String.valueOf(userId));

        // planting file logging tree
        Timber.plant(new FileLoggingTree(getApplicationContext()));
        // calls stored while offline are sent on when the network comes back
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Creating notification channel for showing the status messages
        createNotificationChannel();
    }

    /**
     * this method is used to crate notification channel for the app notifications to be shown
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_MIN;

                // CHANNEL_ID must match the ID used by the notification builders. After the first
                // creation, later calls with the same ID do not change importance.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Call Listener", importance);

                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            Timber.e(e, "Exception in createNotificationChannel");
        }

    }
}
