package com.wellalix;

import android.content.ContentValues;
import android.os.Looper;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start runner share: MainActivity's Cordova PluginManager, a web API on
 * this machine, table rows, and singletons cleared of the Context that an earlier test's
 * application left in them (Robolectric keeps statics for the whole run).
 */
class Host {

    static PluginManager startPluginManager() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        return ((CordovaWebView) appView.get(activity)).getPluginManager();
    }

    /**
     * Runs the main looper until the condition holds, for work that ends on another thread.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A web API on this machine, which the three base URLs point at, with CDRSyncManager rebuilt.
     */
    static MockWebServer startServer() throws Exception {
        clearSingletons();
        MockWebServer server = new MockWebServer();
        server.start();
        for (String url : new String[]{"cdr.sync.url", "cdr.update.url", "cdr.data.url"})
            System.setProperty(url, server.url("/").toString());
        return server;
    }

    /**
     * A mobile_cdr row; all but new rows (state 0) are recorded.
     */
    static ContentValues call(String callId, int state, long startTime) {
        ContentValues content = new ContentValues();
        content.put("callid", callId);
        content.put("user_id", 7);
        content.put("api_key", "key-7");
        content.put("callerph", "+911234567890");
        content.put("start_time", Utility.formattedTimeStamp(startTime));
        content.put("duration", 30);
        content.put("is_outgoing", 0);
        content.put("ring_duration", 5);
        content.put("latitude", 0.0);
        content.put("longitude", 0.0);
        content.put("accuracy", 0.0);
        content.put("is_cdr_synced", state);
        content.put("is_call_recorded", state == 0 ? 0 : 1);
        return content;
    }

    static void clearSingletons() throws Exception {
        for (Class<?> singleton : new Class<?>[]{AWSManager.class, AndroidCallLogManager.class, CDRSyncManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
