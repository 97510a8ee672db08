package com.wellalix;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.wellalix.services.NotificationService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventPluginTest {

    private Application application;
    private ShadowApplication shadowApplication;
    private PluginManager pluginManager;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        shadowApplication = shadowOf(application);
        pluginManager = Host.startPluginManager();
    }

    @Test
    public void loginShowsTheMessageStartsListeningAndTheSyncAlarm() {
        pluginManager.exec("EventPlugin", "login", "EventPlugin1", "[\"Welcome back\"]");

        assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
        Intent started = shadowApplication.getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, syncAlarms());
        assertEquals(1, new LoginLogoutManager(application).fetchSessions(0, System.currentTimeMillis() + 1).size());
    }

    @Test
    public void answersAndErrors() throws Exception {
        CordovaPlugin plugin = pluginManager.getPlugin("EventPlugin");

        assertEquals("Welcome back", execute(plugin, "login", "[\"Welcome back\"]").getStrMessage());

        PluginResult empty = execute(plugin, "login", "[\"\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), empty.getStatus());
        assertEquals("Empty message!", empty.getStrMessage());

        shadowApplication.clearStartedServices();
        assertEquals("Bye", execute(plugin, "logout", "[\"Bye\"]").getStrMessage());
        assertEquals(NotificationService.class.getName(), shadowApplication.getNextStoppedService().getComponent().getClassName());
        assertEquals(0, syncAlarms());

        assertFalse(plugin.execute("call", "[\"x\"]", new CallbackContext("EventPlugin2", null)));
        assertNull(shadowApplication.getNextStartedService());
    }

    private long syncAlarms() {
        return shadowOf(application.getSystemService(AlarmManager.class)).getScheduledAlarms().stream()
                .filter(alarm -> alarm.getIntervalMs() == AlarmManager.INTERVAL_FIFTEEN_MINUTES).count();
    }

    private static PluginResult execute(CordovaPlugin plugin, String action, String args) throws Exception {
        PluginResult[] result = new PluginResult[1];
        plugin.execute(action, args, new CallbackContext("EventPlugin1", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result[0] = pluginResult;
            }
        });
        assertNotNull(result[0]);
        return result[0];
    }
}
