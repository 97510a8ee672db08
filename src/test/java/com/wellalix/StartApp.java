/*
 * Runs the app's start-up by hand and prints what each step left in Robolectric's shadows: the
 * application class, the latest toast, the first service started and its foreground notification
 * text.
 */
package com.wellalix;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.wellalix.services.NotificationService;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: ApplicationExtension from the manifest, MainActivity,
 * then EventPlugin's "login" with the text given in -Dlogin.text, as cordova.exec does from the
 * page. The test command leaves it out; README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PluginManager pluginManager = Host.startPluginManager();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());

        // JSONObject.quote escapes the text, so the raw args stay a one-element JSON array: the
        // default gives ["Hello"], and a"b gives ["a\"b"].
        pluginManager.exec("EventPlugin", "login", "EventPlugin1",
                "[" + org.json.JSONObject.quote(System.getProperty("login.text", "Hello")) + "]");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        Application application = RuntimeEnvironment.getApplication();
        // Takes the earliest intent passed to startService; null means nothing was started, and
        // the block below is skipped.
        Intent started = shadowOf(application).getNextStartedService();
        System.out.println("service started: " + (started == null ? "none" : started.getComponent().getClassName()));
        if (started != null) {
            // Runs onCreate only, not onStartCommand, so the notification read next is whatever
            // reached startForeground during create.
            NotificationService service = Robolectric.buildService(NotificationService.class, started).create().get();
            Notification notification = shadowOf(service).getLastForegroundNotification();
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
